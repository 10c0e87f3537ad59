/*
 * Stores the chosen theme as an int in App.preferences and maps it to a style resource.
 * setCurrentTheme writes the value that getCurrentTheme and getThemeStyle read back. Values other
 * than the two constants are ignored on write and treated as the normal theme when a style is
 * chosen.
 */
package app.util

import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R

/**
 * 主题管理器
 * 管理应用的主题设置
 */
object ThemeManager {
    
    private const val KEY_CURR_THEME = "key_curr_theme"
    
    const val THEME_NORMAL = 1
    const val THEME_CHINA_UNICOM = 2
    
    /**
     * 获取当前主题样式资源ID
     */
    fun getThemeStyle(): Int {
        // A missing or unknown stored value falls back to BaseAppTheme_Normal, so a stored 7 still
        // yields the normal style.
        val theme = App.preferences.getInt(KEY_CURR_THEME, THEME_NORMAL)
        return when (theme) {
            THEME_NORMAL -> R.style.BaseAppTheme_Normal
            THEME_CHINA_UNICOM -> R.style.BaseAppTheme_ChinaUnicom
            else -> R.style.BaseAppTheme_Normal
        }
    }
    
    /**
     * 获取当前主题
     */
    fun getCurrentTheme(): Int {
        // Returns the raw stored int without the fallback mapping, so it can differ from what
        // getThemeStyle chose.
        return App.preferences.getInt(KEY_CURR_THEME, THEME_NORMAL)
    }
    
    /**
     * 设置当前主题
     */
    fun setCurrentTheme(theme: Int) {
        val editor = App.preferences.edit()
        // An unknown value writes nothing, so apply commits an empty edit and the previous theme
        // stays in place.
        when (theme) {
            THEME_NORMAL -> editor.putInt(KEY_CURR_THEME, THEME_NORMAL)
            THEME_CHINA_UNICOM -> editor.putInt(KEY_CURR_THEME, THEME_CHINA_UNICOM)
            else -> Unit
        }
        editor.apply()
    }
}
