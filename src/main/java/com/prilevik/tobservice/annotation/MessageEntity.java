package com.prilevik.tobservice.annotation;

import com.prilevik.tobservice.interfaces.IParser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model that travels in a message bundle: its entity name on the wire and the parser that
 * reads its content back. Read by reflection, so it is kept at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageEntity {
    String name();

    Class<? extends IParser> parser();
}
