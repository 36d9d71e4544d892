/*
 * Models a fooder's profile read from snake_case JSON keys via Moshi Json names, and writes it
 * field by field into a Parcel to pass between Android components. writeToParcel and
 * createFromParcel share one fixed field order: strings go in directly, booleans as 0 or 1 ints,
 * the story list as a count followed by each story, and the nullable enum and doubles behind a 0/1
 * presence flag. A field added, removed or moved must change at the same position in both methods,
 * or every later read lands on the wrong data.
 */
package com.midarex.foodak2020.models.foodershub.foodersprofile

import android.os.Parcel
import android.os.Parcelable

import com.midarex.foodak2020.models.foodershub.stories.StoryDetails
import com.midarex.foodak2020.models.user.SocialMediaType
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

data class FoodersProfile(
    val id : Long = 0,
    val nickname: String? = null,
    val name: String? = null,
    @Json(name = "phone_number")
    val phoneNumber: String? = null,
    val email: String? = null,
    val image: String? = null,
    val gender: String? = null,
    val dob: String? = null,
    val guest: Boolean = false,
    val active: Boolean = true,
    val fooder: Boolean = true,
    @Json(name = "story_count")
    val storyCount: Int = 0,
    @Json(name = "follower_count")
    val followerCount: Int = 0,
    @Json(name = "following_count")
    val followingCount: Int = 0,
    val following: Boolean = false,
    val stories: List<StoryDetails> = arrayListOf(),
    @Json(name = "social_media_type")
    val socialMediaType: SocialMediaType? = null,
    @Json(name = "social_account_id")
    val socialAccountId: String? = null,
    @Json(name = "wallet_balance")
    val walletBalance: Double? = null,
    @Json(name = "voucher_balance")
    val voucherBalance: Double? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(nickname)
        parcel.writeString(name)
        parcel.writeString(phoneNumber)
        parcel.writeString(email)
        parcel.writeString(image)
        parcel.writeString(gender)
        parcel.writeString(dob)
        // Booleans are stored as ints, 1 for true and 0 for false; createFromParcel maps any
        // nonzero value back to true.
        parcel.writeInt(if (guest) 1 else 0)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeInt(if (fooder) 1 else 0)
        parcel.writeInt(storyCount)
        parcel.writeInt(followerCount)
        parcel.writeInt(followingCount)
        parcel.writeInt(if (following) 1 else 0)
        // The size goes first so the reader knows how many stories to pull; an empty list writes
        // just 0 and no story data.
        parcel.writeInt(stories.size)
        for (i in stories) {
            i.writeToParcel(parcel, flags)
        }
        // A 0 flag marks null with nothing after it; otherwise 1 is followed by the enum
        // constant's name, which the reader turns back with valueOf, so a name that matches no
        // constant makes reading throw.
        if (socialMediaType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(socialMediaType.name)
        }
        parcel.writeString(socialAccountId)
        // Uses the same presence flag because writeDouble takes only a non-null value; for example
        // 12.5 is written as 1 then 12.5, and null as a lone 0.
        if (walletBalance == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(walletBalance)
        }
        if (voucherBalance == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(voucherBalance)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FoodersProfile> {
        override fun createFromParcel(parcel: Parcel): FoodersProfile {
            // Arguments are positional and must follow the exact write order in writeToParcel;
            // each readInt() != 0 rebuilds a boolean.
            return FoodersProfile(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                ArrayList<StoryDetails>().apply {
                    val listSize = parcel.readInt()
                    for (i in 0 until listSize) {
                        // Each story is rebuilt with the creator kotlinx.parcelize resolves for
                        // StoryDetails, reading the data its own writeToParcel produced.
                        add(parcelableCreator<StoryDetails>().createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else SocialMediaType.valueOf(parcel.readString()!!),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<FoodersProfile?> {
            return arrayOfNulls(size)
        }
    }
}
