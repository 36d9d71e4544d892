// Stand-in for the img.ly PhotoEditor SDK's SettingsList (ly.img.android.pesdk, not served): one
// settings model per class, made on first use and kept; configure/get/getSettingsModel all hand
// out that same model.
package ly.img.android.pesdk.backend.model.state.manager

import kotlin.reflect.KClass

open class SettingsList {
    private val models = HashMap<Class<*>, Any>()

    fun <T : Any> getSettingsModel(clazz: Class<T>): T =
        clazz.cast(models.getOrPut(clazz) { clazz.getDeclaredConstructor().newInstance() })!!

    operator fun <T : Any> get(kclass: KClass<T>): T = getSettingsModel(kclass.java)

    inline fun <reified T : Any> configure(block: (T) -> Unit): SettingsList {
        block(getSettingsModel(T::class.java))
        return this
    }
}
