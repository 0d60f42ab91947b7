package com.os.player.data.local

import com.google.gson.reflect.TypeToken
import com.os.player.data.models.Account

// Gson type for the account list read while updating an account
internal class UpdateAccountTypeToken : TypeToken<List<Account>>()
