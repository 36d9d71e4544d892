/*
 * Passes the token straight to saveFirebaseTokenToDb and returns nothing.
 */
package com.midarex.foodak2020.repository

suspend fun RepositoryImpl.saveFirebaseTokenRequest(token: String) {
   saveFirebaseTokenToDb(token)
}
