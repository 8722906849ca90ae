package com.dalrovio.library;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IMDMSupportService extends IInterface
{
    boolean isEnabled() throws RemoteException;
    boolean isRegistered() throws RemoteException;
    boolean isCompliant() throws RemoteException;
    String getStatusMessage() throws RemoteException;
    Map getPolicyMap() throws RemoteException;
}
