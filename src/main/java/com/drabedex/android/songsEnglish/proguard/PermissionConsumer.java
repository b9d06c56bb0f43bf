package com.drabedex.android.songsEnglish.proguard;

/**
 * Takes the answer of a permission request (RxPermissions): a Boolean, true when every permission
 * asked for is granted.
 */
public interface PermissionConsumer {
    void accept(Object granted) throws Exception;
}
