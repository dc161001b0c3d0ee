/*
 * Event kinds for usage logs; sendEvent reports the constant's name as the event kind.
 */
package com.galratix.games.log.usage;

public enum EventKind {
  /** メニュー画面を表示した */
  MENU,
  /** オプショナルバージョンアップの画面を表示した */
  OPTIONAL_UPDATE_PAGE,
  /** 固定バナー表示領域をクリックした */
  OPTIONAL_UPDATE_FIXED_BANNER_CLICK,
  /** 流動バナー表示領域をクリックした */
  OPTIONAL_UPDATE_FLEXIBLE_BANNER_CLICK,
}
