/* Stand-in for the Baidu ads (mobads) SDK's settings: the keywords would only target the real service's ads. */
package com.baidu.mobads;

public class AdSettings {
    public static void setKey(String[] keywords) {
    }
}
