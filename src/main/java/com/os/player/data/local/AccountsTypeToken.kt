/*
 * Subclassing Gson's TypeToken keeps the List<Account> element type available at runtime.
 */
package com.os.player.data.local

import com.google.gson.reflect.TypeToken
import com.os.player.data.models.Account

private class AccountsTypeToken : TypeToken<List<Account>>()
