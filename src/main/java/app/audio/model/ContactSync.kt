/*
 * Inserts contacts into the device address book in one ContentProviderOperation batch. Each
 * contact becomes a raw contact with no account, plus a name row and a mobile phone row linked to
 * it by back reference. The shared instance is created lazily, and addContact is simply the
 * one-element case of batchAddContacts.
 */
package app.audio.model

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import com.fenlenex.hxxfapp.model.bean.ContactInfo

/**
 * 把客户联系人写入手机通讯录
 */
class ContactSync private constructor() {

    companion object {
        val instance: ContactSync by lazy { ContactSync() }
    }

    fun addContact(resolver: ContentResolver, contact: ContactInfo) {
        batchAddContacts(resolver, listOf(contact))
    }

    fun batchAddContacts(resolver: ContentResolver, contacts: List<ContactInfo>) {
        val ops = ArrayList<ContentProviderOperation>()
        contacts.forEach { contact ->
            val rawIndex = ops.size
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build())
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIndex)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, contact.name)
                .build())
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIndex)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, contact.phone)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                .build())
        }
        // All inserts go through a single applyBatch call. An empty list still makes the call with
        // no operations, and any exception it throws reaches the caller uncaught.
        resolver.applyBatch(ContactsContract.AUTHORITY, ops)
    }
}
