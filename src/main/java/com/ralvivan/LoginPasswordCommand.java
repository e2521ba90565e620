package com.ralvivan;

/**
 * The CLI login: sends the password given.
 */
public final class LoginPasswordCommand extends TcapiCommand {
    public LoginPasswordCommand() {
        super(CommandType.EG_LOGIN_PASSWORD);
    }

    @Override
    public String buildCommand(Object... args) {
        return arg(args);
    }
}
