/*
 * Holds a contact's name and phone, with identity based on phone alone: equals and hashCode both
 * ignore name, so a hash set keeps one entry per phone.
 */
package com.fenlenex.hxxfapp.model.bean

data class ContactInfo(var name: String = "", var phone: String = "") {

    override fun toString(): String {
        return "ContactInfo(name=$name, phone=$phone)"
    }


    //不写getter和setter 默认都生成
    /**
     * 该方法需要传入一个比较的对象
     */
    fun hasSamePhone(otherKey: ContactInfo?): Boolean {
        // A null argument gives false; names are never compared.
        return otherKey != null && otherKey.phone == phone
    }

    /**
     * 重写equals方法, 用该类的一个字段(唯一性字段)进行比较
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContactInfo) return false
        if (phone != other.phone) return false
        return true
    }

    /**
     * 将该对象放入hashSet中,对象的hashCode为该比较字段的hashCode
     */
    override fun hashCode(): Int {
        return phone.hashCode()
    }

}
