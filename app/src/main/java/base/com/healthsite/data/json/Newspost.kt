/*
 * Holds one news post; callers that omit id, title or subtitle get -1 and empty strings.
 */
package base.com.healthsite.data.json

import java.util.Date

data class Newspost(val id: Int = -1,
                    val title: String = "",
                    val subtitle: String = "",
                    val date: Date,
                    val text: String,
                    val pushed: Boolean,
                    val messageId: String?,
                    val templated_text: String)
