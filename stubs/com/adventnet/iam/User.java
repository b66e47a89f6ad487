// Sign-in stand-in: the signed-in user, known by its ZUID.
package com.adventnet.iam;

public class User
{
    private final long zuid;

    public User(long zuid)
    {
        this.zuid = zuid;
    }

    public long getZUID()
    {
        return zuid;
    }
}
