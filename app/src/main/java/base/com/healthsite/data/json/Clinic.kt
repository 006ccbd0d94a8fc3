/*
 * Holds one clinic's contact details, links, text sections each paired with an active_ flag, and
 * display colours as an immutable value.
 */
package base.com.healthsite.data.json

/**
 * Every parameter has a default, so a Clinic can be built with no arguments: id is -1, flags are
 * false, most strings are empty and primary_colour is "#FFFFFF". Only clinic_group, logo, icon and
 * button_text_colour can be null.
 */
data class Clinic(
    val id: Int = -1,
    val name: String = "",
    val address: String = "",
    val phone_number: String = "",
    val after_hours_number: String = "",
    val visible_name: String = "",
    val clinic_group: Int? = null,
    val position: String = "",
    val logo: String? = null,
    val icon: String? = null,
    val qrcode: String = "",
    val online_appt_url: String = "",
    val self_checkin_url: String = "",
    val active_about_clinic: Boolean = false,
    val about_clinic: String = "",
    val active_after_hours_details: Boolean = false,
    val after_hours_details: String = "",
    val active_our_services: Boolean = false,
    val our_services: String = "",
    val active_our_team: Boolean = false,
    val our_team: String = "",
    val active_opening_hours:Boolean = false,
    val opening_hours: String = "",
    val primary_colour: String = "#FFFFFF",
    val bg_colour: String = "",
    val button_text_colour: String? = null,
    val separator_colour: String = "",
    val push_ios_address: String = "",
    val script_renewal: String = "",
    val health_tv: String = "",
    val health_library: String = "",
    val telehealth_consultations: String = ""
)
