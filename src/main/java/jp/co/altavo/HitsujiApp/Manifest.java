/*
 * Holds the permission-name string constants, grouped in a nested class so that callers can refer
 * to them as Manifest.permission.NAME.
 */
package jp.co.altavo.HitsujiApp;

/* =========================================================================
 * Manifest
 *
 * パーミッション名の定義クラス。
 *
 * ======================================================================= */
public final class Manifest {
    /**
     * The class only holds constants; each one is a full permission name string, not a resource
     * reference.
     */
    public static final class permission {
        /** C2Dメッセージを受信するためのパーミッション */
        public static final String C2D_MESSAGE = "jp.co.altavo.htj.permission.C2D_MESSAGE";
        /** ADMメッセージを受信するためのパーミッション */
        public static final String RECEIVE_ADM_MESSAGE = "jp.co.altavo.HitsujiApp.permission.RECEIVE_ADM_MESSAGE";
    }
}
