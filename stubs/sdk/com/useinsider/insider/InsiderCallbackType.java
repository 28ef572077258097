// Stand-in for the Insider SDK's callback types (com.useinsider.insider).
package com.useinsider.insider;

public enum InsiderCallbackType { NOTIFICATION_OPEN, INAPP_BUTTON_CLICK }
