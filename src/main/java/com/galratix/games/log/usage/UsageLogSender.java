/*
 * Builds usage-log requests for init, event and error reports and hands each to UsageLogApi with
 * one shared single-thread executor. sendInitLog fills a static SdkInfo that every event and error
 * request built here also attaches, so those carry the values from the most recent sendInitLog;
 * before the first call they carry an SdkInfo with none of its setters applied. The int overloads
 * of sendError convert their numbers and end in the String form.
 */
package com.galratix.games.log.usage;

import com.galratix.games.api.store.UsageLogApi;
import com.galratix.games.api.store.UsageLogRequestModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UsageLogSender {
  private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
  /**
   * Mutated in place by each sendInitLog and attached to every event and error request built in
   * this class.
   */
  private static final UsageLogRequestModel.SdkInfo sdkInfo = new UsageLogRequestModel.SdkInfo();

  private UsageLogSender() {}

  public static void sendInitLog(
      String userId,
      String appId,
      String sdkVersion,
      String type,
      boolean isSandbox,
      String environment) {
    // 利用ログ送信
    sdkInfo.setUserId(userId);
    sdkInfo.setAppId(appId);
    sdkInfo.setVersion(sdkVersion);
    sdkInfo.setType(type);
    sdkInfo.setSandbox(isSandbox);
    sdkInfo.setEnvironment(environment);

    UsageLogRequestModel usageLogRequestModel = new UsageLogRequestModel();
    usageLogRequestModel.setSdkInfo(sdkInfo);

    UsageLogSender.send(usageLogRequestModel);
  }

  /**
   * Event(ユーザー操作)ログを送信する
   *
   * @param kind  イベントの種類
   * @param name  イベントの名前
   */
  public static void sendEvent(EventKind kind, String name) {

    UsageLogRequestModel data = new UsageLogRequestModel();
    data.setSdkInfo(sdkInfo);
    // The enum constant's name becomes the kind, e.g. EventKind.MENU is sent as "MENU".
    data.setEvent(getEvent(kind.name(), name));

    UsageLogSender.send(data);
  }

  /**
   * Error(エラー発生) ログを送信する
   *
   * @param kind エラーの種類
   * @param errorNumber エラーコード
   */
  public static void sendError(ErrorKind kind, int errorNumber) {
    // Only a code is given, so HTTP status and raw JSON are sent as null; error 12 goes out as
    // "12".
    sendError(kind, Integer.toString(errorNumber), null, null);
  }


  /**
   * Error(エラー発生) ログを送信する(Http)
   *
   * @param kind エラーの種類
   * @param errorNumber エラーコード
   * @param httpStatus httpレスポンスステータス
   * @param rawJson レスポンスの生データ
   */
  public static void sendError(ErrorKind kind, String errorNumber, String httpStatus,
                               String rawJson) {
    UsageLogRequestModel data = new UsageLogRequestModel();
    data.setSdkInfo(sdkInfo);
    data.setError(getError(kind.name(), errorNumber, httpStatus, rawJson));
    UsageLogSender.send(data);
  }

  /**
   * Error(エラー発生) ログを送信する(Http)
   *  @param kind エラーの種類
   * @param errorNumber エラーコード
   * @param httpStatus httpレスポンスステータス
   * @param rawJson レスポンスの生データ*/
  public static void sendError(ErrorKind kind, int errorNumber, int httpStatus, String rawJson) {
    // Converts both numbers to text, e.g. status 503 becomes "503", then delegates to the String
    // overload.
    sendError(kind, Integer.toString(errorNumber), Integer.toString(httpStatus), rawJson);
  }

  public static void send(UsageLogRequestModel data) {
    // A null request is dropped silently and never reaches UsageLogApi.
    if (data == null) {
      return;
    }

    final UsageLogApi.Request request = new UsageLogApi.Request(data);
    // Hands the request to the shared executor; nothing about the result comes back to the caller.
    request.execute(EXECUTOR);
  }

  /**
   * Copies the four values unchanged, nulls included, into a new Error.
   */
  private static UsageLogRequestModel.Error getError(String errorKind, String errorNumber,
                                             String httpStatus, String rawJson) {

    UsageLogRequestModel.Error error = new UsageLogRequestModel.Error();
    error.setKind(errorKind);
    error.setErrorNumber(errorNumber);
    error.setHttpStatus(httpStatus);
    error.setRawJson(rawJson);

    return error;
  }

  private static UsageLogRequestModel.Event getEvent(String eventKind, String eventName) {
    UsageLogRequestModel.Event event = new UsageLogRequestModel.Event();
    event.setKind(eventKind);
    event.setName(eventName);

    return event;
  }

  public enum Type {
    NATIVE,
  }

}
