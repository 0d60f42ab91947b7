/*
 * A TypeToken subclass that keeps Gson aware of the List<Account> element type.
 */
package com.os.player.data.local

import com.google.gson.reflect.TypeToken
import com.os.player.data.models.Account

private class RemoveAccountTypeToken : TypeToken<List<Account>>()
