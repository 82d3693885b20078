/*
 * Provides static helpers that write to the Android log under one fixed tag: exceptions and
 * throwables go at error level as full stack traces, and messages go at info level. `createDialog`
 * shows a `DialogHelper` message dialog and returns the helper.
 */
package com.oblario.ethgift;

import android.app.Activity;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {


    public enum AdNetwork {
        Admob,
        Applovin,
        Chartboost,
        Appdeal,
        FaceBook
    }

    public static void logException(Exception error){
        // `printStackTrace` into a `StringWriter` gives the whole trace, causes included, as one
        // log entry.
        StringWriter errors = new StringWriter();
        error.printStackTrace(new PrintWriter(errors));
        Log.e("com.oblario.ethgift",errors.toString());
    }

    public static void logThrowable(Throwable error){
        StringWriter errors = new StringWriter();
        error.printStackTrace(new PrintWriter(errors));
        Log.e("com.oblario.ethgift",errors.toString());
    }

    public static void logFormatted(String text,Object... parameters){
        // Without arguments the text is logged as-is, so a `%` in it is not parsed; with
        // arguments, mismatched specifiers make `String.format` throw IllegalFormatException.
        if(parameters.length > 0)
            Log.i("com.oblario.ethgift",String.format(text,parameters));
        else
            Log.i("com.oblario.ethgift",text);
    }

    public static void logMessage(String text){
        Log.i("com.oblario.ethgift",text);
    }

    public static DialogHelper createDialog(Activity parent,String message) {
        DialogHelper item = new DialogHelper();
        item.show(parent,message);
        return item;
    }


}
