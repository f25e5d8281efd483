package com.apptimize;

/**
 * A checked exception carrying a message.
 */
public class ClientException extends Exception
{
    public ClientException(String message)
    {
        super(message);
    }
}
