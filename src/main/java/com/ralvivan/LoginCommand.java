package com.ralvivan;

/**
 * The CLI login: sends the user name given.
 */
public final class LoginCommand extends TcapiCommand {
    public LoginCommand() {
        super(CommandType.EG_LOGIN);
    }

    @Override
    public String buildCommand(Object... args) {
        return arg(args);
    }
}
