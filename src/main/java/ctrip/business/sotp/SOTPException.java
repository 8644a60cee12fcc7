/*
 * Wraps the cause of a failed SOTP task together with the TaskFailEnum that classifies it, so
 * handlers can branch on the kind of failure.
 */
package ctrip.business.sotp;

import ctrip.business.comm.TaskFailEnum;

/** A SOTP task failure together with the fail type it gives the task. */
public class SOTPException extends Exception {
    public final TaskFailEnum taskFailEnum;

    public SOTPException(String message, Throwable cause, TaskFailEnum taskFailEnum) {
        super(message, cause);
        this.taskFailEnum = taskFailEnum;
    }
}
