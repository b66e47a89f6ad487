// Sign-in stand-in: the host program sets the user that the current thread serves.
package com.adventnet.iam;

public class IAMUtil
{
    private static final ThreadLocal<User> CURRENT_USER = new ThreadLocal<User>();

    public static User getCurrentUser()
    {
        return CURRENT_USER.get();
    }

    public static void setCurrentUser(User user)
    {
        CURRENT_USER.set(user);
    }
}
