// Stand-in for Google Play services' obfuscated connection result. The stand-in client never
// fails, so nothing makes one.
package com.google.android.gms.common;

public class a_2 {
}
