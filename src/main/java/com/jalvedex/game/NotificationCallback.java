// placeholder until issue E
package com.jalvedex.game;

public class NotificationCallback {
}
