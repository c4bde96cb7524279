package com.vivo.vcode.interf;

/**
 * Stand-in for the usage tracker SDK's callback run when its process is about to be killed.
 */
public interface IKillProcess {
    void onKillProcess();
}
