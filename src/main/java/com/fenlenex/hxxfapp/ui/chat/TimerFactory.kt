/*
 * Creates a new java.util.Timer on each call, so no timer is reused.
 */
package com.fenlenex.hxxfapp.ui.chat

import java.util.Timer

object TimerFactory : Function0<Timer> {
    override fun invoke(): Timer = Timer()
}
