// Sign-in stand-in: a user signed in with a ticket.
package com.adventnet.iam;

public class Ticket extends User
{
    private final String ticket;

    public Ticket(long zuid, String ticket)
    {
        super(zuid);
        this.ticket = ticket;
    }

    public String getTicket()
    {
        return ticket;
    }
}
