// placeholder until issue H
package com.amazon.inapp.purchasing;

public class Offset {
}
