package com.wm.util;

/**
 * A job on the server's schedule. Flow steps keep one as their timeout job;
 * their timeouts run on the lifecycle timer instead.
 */
public class CronJob {
}
