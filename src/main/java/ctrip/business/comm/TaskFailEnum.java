/*
 * Failure reasons that roughly follow a task's life: connection, send, receive, building,
 * serializing, disconnect and timeout. NO_FAIL marks a task that did not fail.
 */
package ctrip.business.comm;

/** Why a SOTP task failed; Task.getFailCodeDesc gives each its code. */
public enum TaskFailEnum {
    NO_FAIL,
    GET_CONNECTION_FAIL,
    GET_IP_FAIL,
    CONNECTION_FAIL,
    SEND_DATA_FAIL,
    RECEIVE_LENGTH_FAIL,
    RECEIVE_BODY_FAIL,
    BUILD_REQUEST_DATA_FAIL,
    BUILD_RESPONSE_DATA_FAIL,
    SERIALIZE_REQUEST_FAIL,
    SERIALIZE_RESPONSE_FAIL,
    EXCEPTION_DISCONNECT,
    DISCONNECT_FAIL,
    TIMEOUT_FAIL
}
