/*
 * Holds one clinic group's fields: name, optional logo, and colours kept as strings.
 */
package base.com.healthsite.data.json

data class ClinicGroup(val id: Int, val name: String, val logo: String?, val primary_color: String,
                       val bg_colour : String,
                       val button_text_colour: String,
                       val separator_colour: String)
