/*
 * Turns a Wan bean into the shell line that creates a WAN connection, then registers itself on a
 * CommandChannel and maps the device's reply to a Wan.ErrorNO. buildCommand checks the bean's
 * models, VLAN IDs and addressing, and picks a subcommand from the net model. The first argument
 * of that subcommand is a VLAN-mode digit, and the service name comes last. The line is built only
 * for EPON or GPON. The type enum chosen at construction sets both the identifiers used at
 * registration and whether the command prefix is rewritten for prolinecmd.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.security.InvalidParameterException;
import java.text.ParseException;

/** 创建WAN指令 */
public final class WanCommandBuilder implements OnuCommand {
  /** OnuCommandType.EG_CREATE_WAN (sendcmd shell) or CommandType.EG_CREATE_WAN (design B, prolinecmd). */
  public final Enum<?> type;

  /**
   * The no-argument form uses OnuCommandType.EG_CREATE_WAN, so the command keeps its sendcmd
   * prefix.
   */
  public WanCommandBuilder() {
    this(OnuCommandType.EG_CREATE_WAN);
  }

  public WanCommandBuilder(Enum<?> type) {
    this.type = type;
  }

  @Override
  public String buildCommand(Object... args) {

    // Only the first argument is read, and it must be a Wan; any other type fails here with a
    // ClassCastException.
    Wan wan = (Wan) TextParseUtils.requireMinLength(1, args)[0];

    if (wan == null) throw new RuntimeException("wan is null");

    Wan.NetModel netModel = Objects2.requireNonNull(wan.netModel);
    Wan.ServiceModel serviceModel = Objects2.requireNonNull(wan.serviceModel);
    Wan.VlanModel vlanModel = Objects2.requireNonNull(wan.vlanModel);
    int vlanID = wan.vlanID;
    int multicastVlanID = wan.multicastVlanID;

    // The VLAN ID is range-checked only for TAG, because UNTAG and TRANSPARENT commands never
    // include it; with TAG, vlanID 0 or 4095 is rejected.
    if (vlanModel == Wan.VlanModel.TAG && (vlanID < 1 || vlanID > 4094)) {
      throw new InvalidParameterException("if vlanModel=TAG,then 1<=vid<=4094");
    }
    // The multicast VLAN is checked for every VLAN mode, and -1 and 4095 are both accepted.
    if (multicastVlanID < -1 || multicastVlanID > 4095) {
      throw new InvalidParameterException(
          "multicastVlanID must is " + "-1<=multicastVlanID<=4095");
    }

    String strMulVid = String.valueOf(multicastVlanID);

    String strServiceModel = null;

    // The service token is the last argument of every command built below.
    switch (serviceModel) {
      case INTERNET:
        strServiceModel = "INTERNET";
        break;
      case OTHER:
        strServiceModel = "OTHER";
        break;
      case TR069:
        strServiceModel = "TR069";
        break;
      case VOIP:
        strServiceModel = "VOIP";
        break;
      case IPTV:
        strServiceModel = "IPTV";
        break;
      default:
        throw new IllegalStateException("impossible");
    }

    String strVid = null;

    // strVid stays null except under TAG, and only the tag branches below put strVid into the
    // command, so a null is never formatted.
    switch (vlanModel) {
      case TAG:
        strVid = String.valueOf(vlanID);
        break;
      case UNTAG:
      case TRANSPARENT:
        /* not need ,discard. */
        break;
      default:
        throw new IllegalStateException("impossible");
    }

    final String strCommand;

    // The PON type is read from the shared DeviceState singleton at build time, and any type other
    // than EPON or GPON fails the build.
    switch (DeviceState.getInstance().getPonType()) {
      case EPON:
      case GPON:
        // Each net model selects a subcommand, whose first argument is 0 for untag, 1 for
        // transparent, or 2 for tag followed by the VLAN ID.
        switch (netModel) {
          case STATIC:
            {
              Wan.NetInfo netInfo = Objects2.requireNonNull(wan.netInfo);
              String ip = netInfo.ip;
              String mask = netInfo.mask;
              String gateway = netInfo.gateway;
              String dns1 = netInfo.dns1;
              String dns2 = netInfo.dns2;
              // ip, mask, gateway and dns1 must all be valid, while dns2 is optional.
              if (!NetUtils.isValidIp(ip)
                  || !NetUtils.isValidIp(mask)
                  || !NetUtils.isValidIp(gateway)
                  || !NetUtils.isValidIp(dns1))
                throw new InvalidParameterException("ip config is invalided");
              strCommand =
                  NetUtils.isValidIp(dns2)
                      ? (vlanModel == Wan.VlanModel.UNTAG
                              ? /* untag,dns2 valid */ String.format(
                                  "sendcmd 71 wancdbg addtestwanstatic %s %s %s %s %s %s %s %s",
                                  "0",
                                  ip,
                                  mask,
                                  gateway,
                                  dns1,
                                  dns2,
                                  "0.0.0.0",
                                  strServiceModel)
                              : vlanModel == Wan.VlanModel.TRANSPARENT
                              ? /* transparent,dns2 valid */ String.format(
                                  "sendcmd 71 wancdbg addtestwanstatic %s %s %s %s %s %s %s %s",
                                  "1",
                                  ip,
                                  mask,
                                  gateway,
                                  dns1,
                                  dns2,
                                  "0.0.0.0",
                                  strServiceModel)
                              : /* tag,dns2 valid */ String.format(
                                  "sendcmd 71 wancdbg addtestwanstatic %s %s %s %s %s %s %s %s %s",
                                  "2",
                                  strVid,
                                  ip,
                                  mask,
                                  gateway,
                                  dns1,
                                  dns2,
                                  "0.0.0.0",
                                  strServiceModel))
                      : (vlanModel == Wan.VlanModel.UNTAG
                              ? /* untag,dns2 invalid */ String.format(
                                  "sendcmd 71 wancdbg addtestwanstatic %s %s %s %s %s %s %s %s",
                                  "0",
                                  ip,
                                  mask,
                                  gateway,
                                  dns1,
                                  "0.0.0.0",
                                  "0.0.0.0",
                                  strServiceModel)
                              : vlanModel == Wan.VlanModel.TRANSPARENT
                              ? /* transparent*/ String.format(
                                  "sendcmd 71 wancdbg addtestwanstatic %s %s %s %s %s %s %s %s",
                                  "1",
                                  ip,
                                  mask,
                                  gateway,
                                  dns1,
                                  "0.0.0.0",
                                  "0.0.0.0",
                                  strServiceModel)
                              : /* tag */ String.format(
                                  "sendcmd 71 wancdbg addtestwanstatic %s %s %s %s %s %s %s %s %s",
                                  "2",
                                  strVid,
                                  ip,
                                  mask,
                                  gateway,
                                  dns1,
                                  "0.0.0.0",
                                  "0.0.0.0",
                                  strServiceModel));
            }
            break;
          case DHCP:
            {
              // For example, TAG with vlanID 100 and VOIP gives "sendcmd 71 wancdbg addtestwandhcp
              // 2 100 VOIP", and UNTAG with INTERNET gives "sendcmd 71 wancdbg addtestwandhcp 0
              // INTERNET".
              strCommand =
                  vlanModel == Wan.VlanModel.UNTAG /* untag */
                      ? String.format(
                          "sendcmd 71 wancdbg addtestwandhcp %s %s", "0", strServiceModel)
                      : vlanModel == Wan.VlanModel.TRANSPARENT /* transparent */
                          ? String.format(
                              "sendcmd 71 wancdbg addtestwandhcp %s %s ", "1", strServiceModel)
                          : /* tag */ String.format(
                              "sendcmd 71 wancdbg addtestwandhcp %s %s %s",
                              "2", strVid, strServiceModel);
            }
            break;
          case PPPOE:
            {
              Wan.PPPoE pppoe = Objects2.requireNonNull(wan.pppoe);
              String user = pppoe.user;
              String password = pppoe.password;
              // A PPPoE WAN needs both credentials, and a null or empty user or password is
              // rejected before formatting.
              if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password))
                throw new InvalidParameterException("pppoe wan need user and password not null");
              // The credentials are placed as space-separated tokens, so a space or control
              // character would split them or change the shell line.
              if (!isSingleArgument(user) || !isSingleArgument(password))
                throw new InvalidParameterException(
                    "pppoe user and password must not contain whitespace or control characters");
              strCommand =
                  vlanModel == Wan.VlanModel.UNTAG
                      ? /* untag*/ String.format(
                          "sendcmd 71 wancdbg addtestwanppp  %s %s %s %s",
                          "0", user, password, strServiceModel)
                      : vlanModel == Wan.VlanModel.TRANSPARENT
                          ? /* transparent*/ String.format(
                              "sendcmd 71 wancdbg addtestwanppp  %s %s %s %s",
                              "1", user, password, strServiceModel)
                          : /* tag */ String.format(
                              "sendcmd 71 wancdbg addtestwanppp  %s %s %s %s %s",
                              "2", strVid, user, password, strServiceModel);
            }
            break;
          case BRIDGE:
            {
              // A bridge WAN carries no addressing or credentials, only the VLAN mode, an optional
              // VLAN ID and the service.
              strCommand =
                  vlanModel == Wan.VlanModel.UNTAG
                      ? /* untag */ String.format(
                          "sendcmd 71 wancdbg addtestwanbr  %s %s", "0", strServiceModel)
                      : vlanModel == Wan.VlanModel.TRANSPARENT
                          ? /* transparent */ String.format(
                              "sendcmd 71 wancdbg addtestwanbr  %s %s ", "1", strServiceModel)
                          : /* tag */ String.format(
                              "sendcmd 71 wancdbg addtestwanbr  %s %s %s",
                              "2", strVid, strServiceModel);
            }
            break;
          default:
            throw new IllegalStateException("impossible");
        }
        break;
      default:
        throw new IllegalStateException("can't check pon type");
    }

    // Design B's shell takes the same lines from prolinecmd.
    return type instanceof CommandType ? strCommand.replace("sendcmd 71 wancdbg ", "prolinecmd ") : strCommand;
  }

  /**
   * Stops at the first whitespace or ISO control character. An empty string returns true, but the
   * PPPoE path rejects empty values before calling this.
   */
  private static boolean isSingleArgument(String value) {
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (Character.isWhitespace(c) || Character.isISOControl(c)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void sendCommand(CommandChannel commandChannel) {
    // With a null channel nothing is registered and no error is raised.
    if (commandChannel != null) {
      CommandRequest request = new CommandRequest();
      // The id and name come from whichever enum was passed at construction, so each design
      // registers under its own constant.
      request.id = type.ordinal();
      request.name = type.toString();
      request.flags = 196608;
      request.timeout = 30000;
      // The request holds this builder itself as its command.
      request.command = this;
      commandChannel.register(request);
    }
  }

  @Override
  public <V> V parseResult(String str) throws ParseException {
    // The boolean from parseSetResult becomes Wan.ErrorNO.SUCCESS or FAIL. Because the cast is
    // unchecked, the caller's V must accept a Wan.ErrorNO, or a ClassCastException appears where
    // the value is used.
    boolean b = ResponseParser.parseSetResult(str);
    return (V) (b ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
  }
}
