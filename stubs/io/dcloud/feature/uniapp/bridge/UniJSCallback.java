package io.dcloud.feature.uniapp.bridge;

/** Stand-in for the uni-app runtime, which no registry serves: the JavaScript callback. */
public interface UniJSCallback
{
    void invoke(Object data);
}
