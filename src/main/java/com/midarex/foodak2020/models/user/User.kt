package com.midarex.foodak2020.models.user

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Room table tblUser, keyed by column userId. The JSON keys match the property names except
 * phone_number and the two social_ fields. The defaults describe a guest: id 0, guest true,
 * inactive. Serializable, so a voucher's customer entry can go into a Parcel.
 */
@Entity(tableName = "tblUser")
@JsonClass(generateAdapter = true)
open class User(
    @PrimaryKey
    @ColumnInfo(name = "userId")
    val id: Long = 0L,
    @ColumnInfo
    val nickname: String? = null,
    @ColumnInfo
    @Json(name = "phone_number")
    val phoneNumber: String? = null,
    @ColumnInfo val guest: Boolean = true,
    @ColumnInfo val email: String? = null,
    @ColumnInfo val image: String? = null,
    @ColumnInfo val gender: String? = null,
    @ColumnInfo val dob: String? = null,
    @ColumnInfo val active: Boolean = false,
    @ColumnInfo val fooder: Boolean = false,
    @Json(name = "social_media_type") val socialMediaType: SocialMediaType? = null,
    @Json(name = "social_account_id") val socialAccountId: String? = null

) : Serializable
