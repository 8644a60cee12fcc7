/*
 * Sends a byte payload over one reusable TCP socket and reads back a framed reply: an 8-byte
 * header holding a version int and then a body length, followed by that many body bytes. The
 * public entry points first swap a closed or unconnected socket for a new one via
 * resetSocketIfNeed, then connect only when the socket is not already live, then write and read
 * through sendTcpReq. Socket failures go through catchError, which reports to IPManager and closes
 * the socket, so the next call builds a fresh one; framing problems are sent to HttpErrorHandler
 * as coded errors. The failure counter and last-send timestamp are static, so every instance
 * shares them.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.Debug;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NumberUtil;
import com.ctrip.ubt.mobilev2.common.HttpErrorHandler;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * socket底层实现，用于发送数据.
 * 1. 支持对发送数据进行错误上报和收集
 * 2. 支持指定ipv6地址发送数据
 */
public class TcpConnectorV2 {
    private static final String LOG_TAG = "UBTMobileAgent-" + TcpConnectorV2.class.getSimpleName();
    private static final String SOCKET_SEND_ERROR_BROKEN_PIPE = "Broken pipe";
    private static final String SOCKET_SEND_ERROR_RESET = "Connection reset";
    private static final String SOCKET_SEND_ERROR_RESET_BY_PEER = "Connection reset by peer";
    private static final int READ_TIMEOUT = 30000;
    /**
     * Millisecond window: if a dead socket has to be replaced within 30000 ms of the last send
     * attempt, the replacement is reported as the server closing the connection (code -212).
     */
    private static final int RESET_SOCKET_LIMIT_TIMES = 30000;
    private static final int CONNECT_TIMEOUT = 15000;
    /**
     * Upper bound on the body length: readHeader rejects any length of 10240 or more, and the V1
     * reader caps its buffer at this size.
     */
    private static final int RESPONSE_LENGTH_MAX = 10 * 1024;
    private static final int RESPONSE_HEADER_LENGTH = 8;
    private static final int RESPONSE_DATA_BUFFER_SIZE = 1024;
    /**
     * The one socket used by every public send method; resetSocketIfNeed replaces it once it is
     * closed or unconnected, and destoryAllSocket closes it.
     */
    private Socket mSocket;
    /**
     * Count of consecutive null responses, shared by both readers and all instances; when it
     * reaches 10, one error is reported and the count drops back to 0, and any non-null response
     * resets it.
     */
    private static int sendFailTimes = 0;
    /**
     * Set in the finally block of each send attempt, including failed ones; starting at 0 means
     * the very first socket creation is far outside the reset window and is never reported.
     */
    private static long lastSendDataTs = 0;

    /**
     * Builds a socket error with the peer address, reports it to IPManager and closes the socket;
     * the whole body sits in a catch of Throwable, so reporting problems never reach the send
     * path.
     */
    private void catchError(Socket socket, String action, Throwable exception, String ipPortInfo) {
        String hostIPAndPort = ipPortInfo;
        try {
            // 如果 ipPortInfo 为空，则从socket中获取ip和port，ipPortInfo 一般为空
            if (TextUtils.isEmpty(ipPortInfo) && socket != null) {
                InetAddress socketInetAddr = socket.getInetAddress();
                if (socketInetAddr != null) {
                    if (socketInetAddr instanceof Inet6Address) {
                        // ipv6 地址时 server 设置为空字符串
                        hostIPAndPort = "";
                    } else {
                        String socketIP = socketInetAddr.getHostName();
                        if (!TextUtils.isEmpty(socketIP)) {
                            hostIPAndPort = socketIP + ":" + socket.getPort();
                        }
                    }
                }
            }

            com.ctrip.ubt.mobilev2.common.Error error =
                    new com.ctrip.ubt.mobilev2.common.Error("$.error.socket", action, exception, hostIPAndPort);
            IPManager.getInstance().reportError(hostIPAndPort, error);
            // Closing here is what makes the next resetSocketIfNeed see a closed socket and create
            // a new one.
            close(socket);

            LogCatUtil.e(LOG_TAG, "catch socket Error, message:" + action + "; socketConnect server:" + hostIPAndPort);
            if (exception != null) {
                exception.printStackTrace();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Null-safe over the array and each element; an IOException is logged and swallowed, so one
     * failed close does not stop the rest from closing.
     */
    private void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogCatUtil.e(LOG_TAG,
                            e.getClass().getSimpleName() + "关闭失败：" + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Reuses a socket that is open and connected, ignoring connectIP in that case; otherwise it
     * picks an address, an explicit connectIP, else IPManager's IP replaced by a non-empty debug
     * IP, and returns socketConnect's result.
     */
    private boolean connect(Socket socket, String connectIP) {
        boolean ret = true;
        if (socket != null && !socket.isClosed() && socket.isConnected()) {
            ret = true;
            LogCatUtil.i(LOG_TAG, "socket is alive, so use it. socket hash is:" + socket.hashCode());
        } else {
            if (TextUtils.isEmpty(connectIP)) {
                connectIP = IPManager.getInstance().getIP();
                String tcpDebugIP = DebugUtil.getTCPDebugIP();
                if (!TextUtils.isEmpty(tcpDebugIP)) {
                    connectIP = tcpDebugIP;
                }
            }
            ret = socketConnect(socket, connectIP);
            LogCatUtil.i(LOG_TAG, "socket is not alive, so will connect. connectIP is:" + connectIP);
        }

        return ret;
    }

    /**
     * Wraps a code and two messages in a "sender.http" error and hands it to HttpErrorHandler;
     * used for framing and read errors, which do not close the socket themselves.
     */
    private void httpErrorCollect(String errorCode, String summary, String subSummary) {
        com.ctrip.ubt.mobilev2.common.Error error = new com.ctrip.ubt.mobilev2.common.Error("sender.http", summary);
        error.setCode(errorCode);
        error.setCustomerMessage(subSummary);

        HttpErrorHandler.getInstance().logTCPResponseError(error);
    }

    /**
     * Returns the given socket unchanged when usable, else a new unconnected Socket. Example: last
     * send at t, replacement at t+5000 ms gives 5000 < 30000 and reports -212; at t+40000 ms
     * nothing is reported.
     */
    private Socket resetSocketIfNeed(Socket socket) {
        Socket tmpSocket = socket;
        if (socket == null || socket.isClosed() || !socket.isConnected()) {
            tmpSocket = new Socket();
            if (System.currentTimeMillis() - lastSendDataTs < RESET_SOCKET_LIMIT_TIMES) {
                httpErrorCollect("-212", "server close connect", "readByteSize == -1");
            }
        }

        return tmpSocket;
    }

    private byte[] sendTcpReq(Socket socket, byte[] data) {
        // Chooses between the framing readers: V2 loops until the header and body are complete,
        // while V1 relies on one read for the header and loops for the body.
        if (DispatcherContext.getInstance().useTCPRefactoring()) {
            return sendTcpReqV2(socket, data);
        } else {
            return sendTcpReqV1(socket, data);
        }
    }

    private byte[] sendTcpReqV1(Socket socket, byte[] data) {
        byte[] resultResponseData = null;
        try {
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(data);
            outputStream.flush();

            InputStream inputStream = socket.getInputStream();

            byte[] buf = new byte[RESPONSE_HEADER_LENGTH];
            byte[] lengthBuf = new byte[4];
            byte[] versionBuf = new byte[4];

            int readDataLength;

            // 读取响应动作stars
            // read response data header
            if ((readDataLength = inputStream.read(buf)) >= 0) {
                System.arraycopy(buf, 0, versionBuf, 0, 4);
                System.arraycopy(buf, 4, lengthBuf, 0, 4);

                int bigEndianlength = NumberUtil.decodeIntBigEndian(lengthBuf, 0);
                int version = NumberUtil.decodeIntBigEndian(versionBuf, 0);

                LogCatUtil.d(LOG_TAG, "Response the data version is: " + version + " ,length is: " + bigEndianlength);

                // A zero or negative length leaves the result null, which counts as a failure
                // below.
                if (bigEndianlength > 0) {
                    // The buffer is capped at RESPONSE_LENGTH_MAX, and reads continue until it is
                    // full or the stream ends. A length of 10240 or more therefore always fails
                    // the check below.
                    resultResponseData = new byte[bigEndianlength < RESPONSE_LENGTH_MAX ? bigEndianlength : RESPONSE_LENGTH_MAX];
                    // read response data body
                    readDataLength = 0;
                    int bodyReadLength;
                    while (readDataLength < resultResponseData.length
                            && (bodyReadLength = inputStream.read(resultResponseData, readDataLength, resultResponseData.length - readDataLength)) > 0) {
                        readDataLength += bodyReadLength;
                    }
                    // Example: header length 300 and 300 body bytes read keeps the data; if the
                    // stream ends after 200 bytes, the result becomes null.
                    if (readDataLength != bigEndianlength) {
                        LogCatUtil.e(LOG_TAG, "error... readDataLength != bigEndianlength readDataLength:" + readDataLength + ";bigEndianlength:" + bigEndianlength);
                        resultResponseData = null;
                    }
                    LogCatUtil.d(LOG_TAG, "Response the data readDataLength is: " + readDataLength);
                }
            } else {
                LogCatUtil.i(LOG_TAG, "sendTcpReq inputstream.read length is:" + readDataLength + ";socket hash is:" + socket.hashCode());
                close(socket);
            }

            // Nine null replies in a row only raise the counter; the tenth triggers one
            // catchError, which also closes the socket, and restarts the count at 0.
            if (resultResponseData == null) {
                if (++sendFailTimes >= 10) {
                    catchError(socket, "responseData == null, continuously send fail times > 10", null, null);
                    sendFailTimes = 0;
                }
            } else {
                sendFailTimes = 0;
            }

        } catch (SocketTimeoutException e) {
            catchError(socket, "Socket sendData Read timeout 30s", e, null);
        } catch (SocketException e) {
            String error = "Socket Exception Error. Error occurred during socket send data";
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message)) {
                // "Connection reset by peer" also contains "Connection reset", so the by-peer
                // check has to come first for the two cases to be told apart.
                if (message.contains(SOCKET_SEND_ERROR_RESET_BY_PEER)) {
                    error = "Socket Write error. Connection reset by peer";
                } else if (message.contains(SOCKET_SEND_ERROR_RESET)) {
                    error = "Socket Read error. Connection reset";
                } else if (message.contains(SOCKET_SEND_ERROR_BROKEN_PIPE)) {
                    error = "Socket Write error. Broken pipe";
                }
            }

            catchError(socket, error, e, null);
        } catch (IOException e) {
            catchError(socket, "Socke IO Error. Error occurred during socket send data", e, null);
        } catch (Throwable e) {
            catchError(socket, "Socket send data error. Error occurred during socket send data", e, null);
        } finally {
            // Recorded even when the send throws, so resetSocketIfNeed measures its window from
            // the most recent attempt.
            lastSendDataTs = System.currentTimeMillis();
        }

        return resultResponseData;
    }

    /**
     * Same write and failure accounting as V1, but the header comes from readHeader, which loops
     * until all 8 bytes arrive, and the body from readData in 1024-byte chunks.
     */
    private byte[] sendTcpReqV2(Socket socket, byte[] data) {
        byte[] resultResponseData = null;
        try {
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(data);
            outputStream.flush();

            InputStream inputStream = socket.getInputStream();

            // 读取响应动作
            // read response data header
            int readDataLength = readHeader(inputStream);
            // readHeader gives -1 for a closed stream, a failed read or an oversize length, and
            // may give 0; every non-positive value closes the socket without reading a body.
            if (readDataLength > 0) {
                // read response data body
                resultResponseData = readData(inputStream, readDataLength, RESPONSE_DATA_BUFFER_SIZE);
            } else {
                LogCatUtil.i(LOG_TAG, "sendTcpReq readHeader length is:" + readDataLength + "; socket hash is:" + socket.hashCode());
                close(socket);
            }

            if (resultResponseData == null) {
                if (++sendFailTimes >= 10) {
                    catchError(socket, "responseData == null, continuously send fail times > 10", null, null);
                    sendFailTimes = 0;
                }
            } else {
                sendFailTimes = 0;
            }
        } catch (SocketTimeoutException e) {
            catchError(socket, "Socket sendData Read timeout 30s", e, null);
        } catch (SocketException e) {
            String error = "Socket Exception Error. Error occurred during socket send data";
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message)) {
                if (message.contains(SOCKET_SEND_ERROR_RESET_BY_PEER)) {
                    error = "Socket Write error. Connection reset by peer";
                } else if (message.contains(SOCKET_SEND_ERROR_RESET)) {
                    error = "Socket Read error. Connection reset";
                } else if (message.contains(SOCKET_SEND_ERROR_BROKEN_PIPE)) {
                    error = "Socket Write error. Broken pipe";
                }
            }

            catchError(socket, error, e, null);
        } catch (IOException e) {
            catchError(socket, "Socke IO Error. Error occurred during socket send data", e, null);
        } catch (Throwable e) {
            catchError(socket, "Socket send data error. Error occurred during socket send data", e, null);
        } finally {
            lastSendDataTs = System.currentTimeMillis();
        }

        return resultResponseData;
    }

    private boolean socketConnect(Socket socket, String server) {
        try {
            if (server == null || server.length() < 1) {
                LogCatUtil.i(LOG_TAG, "socketConnect server ip is null, so break.");
                return false;
            }
            Debug.getInstance().addLog("send tcp connect server:" + server);

            socket.setTcpNoDelay(true);
            socket.setSoTimeout(READ_TIMEOUT);
            String ip;
            int port;

            //判断是否ipv6
            if (server.contains("]:")) {
                ip = server.split("]:")[0].substring(1);
                port = Integer.parseInt(server.split("]:")[1]);
            } else {
                ip = server.split(":")[0];
                port = Integer.parseInt(server.split(":")[1]);
            }

            // A missing or non-numeric port throws before this point and falls into the Throwable
            // catch below, reported under the generic unreachable message.
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            return true;
        } catch (SecurityException e) {
            // The server string is passed as ipPortInfo because an unconnected socket has no peer
            // address for catchError to read.
            catchError(socket, "Security issue in resolve hostname. Error occurred during socket connect", e, server);
        } catch (SocketTimeoutException e) {
            catchError(socket, "socket connect timeout 15s", e, server);
        } catch (ConnectException e) {
            catchError(socket, "Connection refused. Error occurred during socket connect", e, server);
        } catch (Throwable e) {
            catchError(socket, "Network is unreachable. Error occurred during socket connect", e, server);
        }

        return false;
    }

    /**
     * Closes the current socket; the next send or connect sees it closed and resetSocketIfNeed
     * makes a new one.
     */
    public void destoryAllSocket() {
        close(mSocket);
    }

    /**
     * read tcp data with specified length , buffer the data
     *
     * @param inputStream tcp input stream
     * @param length      read data length
     * @param bufferSize  if need buffer read
     * @return byte array read from stream
     */
    public byte[] readData(InputStream inputStream, int length, int bufferSize) {
        // Returns exactly length bytes or null. When length exceeds bufferSize, it loops,
        // requesting at most bufferSize bytes per read; example: 2500 with 1024 requests 1024,
        // 1024, then 452 when each read fills its request. Otherwise a single read must return all
        // bytes.
        byte[] data = new byte[length];
        int readLen = 0;
        int sumReadLen = 0;

        if (length > bufferSize) {
            while (sumReadLen < length) {
                int remindReadLength = length - sumReadLen;
                try {
                    //按照buffer大小读
                    if (remindReadLength > bufferSize) {
                        readLen = inputStream.read(data, sumReadLen, bufferSize);
                    } else {
                        readLen = inputStream.read(data, sumReadLen, remindReadLength);
                    }
                } catch (SocketTimeoutException e) {
                    // A timeout or other read error stops the loop early, so the total falls short
                    // and the check below nulls the data.
                    httpErrorCollect("-213", "read data buffer timeout", e.getMessage());
                    break;
                } catch (Exception e) {
                    httpErrorCollect("-211", "read data buffer Exception", e.getMessage());
                    break;
                }

                // A read that throws leaves the loop, as does -1 (end of stream); the short total
                // is then rejected below.
                if (readLen == -1) {
                    break;
                }

                sumReadLen += readLen;
            }
        } else {
            try {
                // One read call only: if the stream delivers fewer bytes in this call, the count
                // mismatch below rejects the reply; an exception leaves the count at 0.
                sumReadLen = inputStream.read(data);
            } catch (SocketTimeoutException e) {
                httpErrorCollect("-213", "read data buffer timeout", e.getMessage());
            } catch (Exception e) {
                httpErrorCollect("-211", "read data buffer Exception", e.getMessage());
            }
        }

        // Any shortfall or mismatch is reported as -211 and yields null, which the caller counts
        // as a failed send.
        if (sumReadLen != length) {
            data = null;
            httpErrorCollect("-211", "read data buffer Exception", "read response data is illegal" + ", have read length:" + sumReadLen + ";expected:" + length);
            LogCatUtil.e(LOG_TAG, "error... readDataLen != bigEndianlength readDataLen:" + sumReadLen + ";bigEndianlength:" + length);
        }
        return data;
    }

    /**
     * read tcp header, check response length
     *
     * @param inputStream tcp input stream
     * @return length of tcp response data
     */
    public int readHeader(InputStream inputStream) {
        // Loops until all 8 header bytes arrive, then splits them into version and length. Returns
        // -1 when the stream ended, when a read threw (length stays at its -1 default), or when
        // the length is 10240 or more; otherwise the decoded length, which may be 0 or negative.
        byte[] buf = new byte[RESPONSE_HEADER_LENGTH];
        byte[] lengthBuf = new byte[4];
        byte[] versionBuf = new byte[4];

        int sumReadByteSize = 0;
        int readByteSize = 0;
        while (sumReadByteSize < RESPONSE_HEADER_LENGTH) {
            try {
                int remindReadLength = RESPONSE_HEADER_LENGTH - sumReadByteSize;
                readByteSize = inputStream.read(buf, sumReadByteSize, remindReadLength);
                if (readByteSize == -1) {
                    // The -1 marker separates a stream the server closed from a partial header cut
                    // short by a timeout, so each gets its own report.
                    sumReadByteSize = -1;
                    break;
                }
                sumReadByteSize += readByteSize;
            } catch (SocketTimeoutException e) {
                httpErrorCollect("-213", "read header timeout", e.getMessage());
                break;
            } catch (Exception e) {
                httpErrorCollect("-211", "read header Exception", e.getMessage());
                break;
            }
        }

        int version = -1;
        int bigEndianlength = -1;
        if (sumReadByteSize == -1) {
            httpErrorCollect("-211", "server close connect", "readByteSize == -1");
        } else if (sumReadByteSize == RESPONSE_HEADER_LENGTH) {
            System.arraycopy(buf, 0, versionBuf, 0, 4);
            System.arraycopy(buf, 4, lengthBuf, 0, 4);

            bigEndianlength = NumberUtil.decodeIntBigEndian(lengthBuf, 0);
            version = NumberUtil.decodeIntBigEndian(versionBuf, 0);

            // Example: a length of 10240 is reported as -205 and returned as -1, while 10239 is
            // returned unchanged.
            if (bigEndianlength >= RESPONSE_LENGTH_MAX) {
                httpErrorCollect("-205", "header parse error", "response length is illegal, length is:" + bigEndianlength + ";version is:" + version);
            }
        }

        LogCatUtil.d(LOG_TAG, "Response the data version is: " + version + " ,length is: " + bigEndianlength);

        if (bigEndianlength >= RESPONSE_LENGTH_MAX) {
            return -1;
        }
        return bigEndianlength;
    }

    /**
     * Sends on mSocket only if tcpConnect succeeded; otherwise returns null without writing.
     */
    public byte[] sendData(byte[] data) {
        byte[] result = null;
        Socket socket = null;
        if (tcpConnect()) {
            socket = mSocket;
        }

        if (socket != null) {
            result = sendTcpReq(socket, data);
        }

        return result;
    }

    /**
     * The empty address makes connect use IPManager's IP or the debug override when it needs a new
     * connection.
     */
    public byte[] sendTCPData(byte[] data){
        byte[] result = null;
        mSocket = resetSocketIfNeed(mSocket);
        if (connect(mSocket, "")) {
            result = sendTcpReq(mSocket, data);
        }

        return result;
    }

    /**
     * 用于ipv6主动探测
     * @param data 待发送的数据包
     * @param ipPort 表示优先选择使用的IP地址，格式为[xxx:xxx:xxx:xxx:xxx:xxx:xxx:xxx]:端口号
     * @return 响应数据，失败时为 null
     */
    public byte[] sendTCPDataByIpv6(byte[] data, String ipPort){
        byte[] result = null;
        // Empty data or an empty address returns null without touching the socket.
        if (data != null && data.length > 0 && !TextUtils.isEmpty(ipPort)) {
            mSocket = resetSocketIfNeed(mSocket);
            // ipPort is only used when a new connection is needed; a socket that is still live is
            // reused whatever address it is connected to.
            if (connect(mSocket, ipPort)) {
                result = sendTcpReq(mSocket, data);
            }
        }

        return result;
    }

    /**
     * 只建立连接
     * @return 连接是否可用
     */
    public boolean tcpConnect(){
        // Runs the same replace-and-connect steps as the send methods without writing data,
        // leaving mSocket ready for sendData.
        boolean result = false;

        mSocket = resetSocketIfNeed(mSocket);
        if (connect(mSocket, "")) {
            result = true;
        }

        return result;
    }
}
