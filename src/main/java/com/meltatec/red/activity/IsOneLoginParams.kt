/*
 * Parameter map that isOneLogin fills with username and password for isLogin.
 */
package com.meltatec.red.activity

import com.meltatec.red.networks.HashMapNull

class IsOneLoginParams : HashMapNull() {

}
