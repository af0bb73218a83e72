/*
 * Holds a member's identifier, type, nickname and role name as plain strings with value equality.
 */
package app.model

data class Member(
    val id: String,
    val type: String,
    val nickName: String,
    val roleName: String
)
