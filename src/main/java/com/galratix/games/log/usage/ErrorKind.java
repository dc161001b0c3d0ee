/*
 * Error kinds whose names sendError reports as the usage-log error kind.
 */
package com.galratix.games.log.usage;

public enum ErrorKind {
  /** 初期化に失敗した */
  INITIALIZE,
  /** オプショナルバージョンアップ関連の処理でエラーが発生した */
  OPTIONAL_UPDATE,
}
