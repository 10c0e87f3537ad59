package app.attributes

import com.fenlenex.hxxfapp.R

/**
 * 视图 id: 即 R.id
 */
typealias ViewIds = R.id
