package app.push.click

import androidx.appcompat.app.AppCompatActivity

/**
 * 页面基类
 *
 * 返回键由 [onSupportNavigateUp] 处理,子类按各自的导航覆写
 */
abstract class BaseActivity : AppCompatActivity()
