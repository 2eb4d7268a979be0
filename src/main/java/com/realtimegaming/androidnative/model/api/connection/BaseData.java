package com.realtimegaming.androidnative.model.api.connection;

/** The lobby's data, the reply to a keep-alive */
public class BaseData {
}
