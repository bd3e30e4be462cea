// Stand-in for Fast Android Networking, which no package registry serves.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
