/*
 * Captures the full List<Account> generic type so Gson can produce typed account lists.
 */
package com.os.player.data.local

import com.google.gson.reflect.TypeToken
import com.os.player.data.models.Account

private class AddAccountTypeToken : TypeToken<List<Account>>()
