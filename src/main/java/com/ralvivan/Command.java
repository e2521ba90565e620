package com.ralvivan;

/**
 * A command as the devices hold it between looking it up on the CommandChannel and running it
 * there; the channel's registered requests are Commands.
 */
public abstract class Command {
}
