/*
 * Constant store-catalog URL and backend address returned by the activity's getters.
 */
package com.solderel.NunAttack;

public class NunAttackConfig
{
	public static final String STORE_XML = "https://store.example/game/android/store.xml";
	public static final String BACKEND_SERVER_ADDRESS = "http://203.0.113.10/gcm/control.php";
}
