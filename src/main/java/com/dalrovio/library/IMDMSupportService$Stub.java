package com.dalrovio.library;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public abstract class IMDMSupportService$Stub extends Binder implements IMDMSupportService
{
    public IMDMSupportService$Stub() {
        super();
        this.attachInterface(this, "com.dalrovio.library.IMDMSupportService");
    }
    
    public static IMDMSupportService asInterface(final IBinder binder) {
        final IMDMSupportService mdmSupportService;
        if (binder == null) {
            mdmSupportService = null;
        }
        else {
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.dalrovio.library.IMDMSupportService");
            if (queryLocalInterface != null && queryLocalInterface instanceof IMDMSupportService) {
                mdmSupportService = (IMDMSupportService)queryLocalInterface;
            }
            else {
                mdmSupportService = new IMDMSupportServiceProxy(binder);
            }
        }
        return mdmSupportService;
    }
    
    @Override
    public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        boolean b = true;
        switch (n) {
            // INTERFACE_TRANSACTION: report the interface descriptor
            case 1598968902: {
                parcel2.writeString("com.dalrovio.library.IMDMSupportService");
                break;
            }
            case 1: {
                parcel.enforceInterface("com.dalrovio.library.IMDMSupportService");
                final boolean enabled = this.isEnabled();
                parcel2.writeNoException();
                parcel2.writeInt(enabled ? 1 : 0);
                break;
            }
            case 2: {
                parcel.enforceInterface("com.dalrovio.library.IMDMSupportService");
                final boolean registered = this.isRegistered();
                parcel2.writeNoException();
                int n3;
                if (registered) {
                    n3 = 1;
                }
                else {
                    n3 = 0;
                }
                parcel2.writeInt(n3);
                break;
            }
            case 3: {
                parcel.enforceInterface("com.dalrovio.library.IMDMSupportService");
                final boolean compliant = this.isCompliant();
                parcel2.writeNoException();
                int n4;
                if (compliant) {
                    n4 = 1;
                }
                else {
                    n4 = 0;
                }
                parcel2.writeInt(n4);
                break;
            }
            case 4: {
                parcel.enforceInterface("com.dalrovio.library.IMDMSupportService");
                final String statusMessage = this.getStatusMessage();
                parcel2.writeNoException();
                parcel2.writeString(statusMessage);
                break;
            }
            case 5: {
                parcel.enforceInterface("com.dalrovio.library.IMDMSupportService");
                final Map policyMap = this.getPolicyMap();
                parcel2.writeNoException();
                parcel2.writeMap(policyMap);
                break;
            }
            default: {
                b = super.onTransact(n, parcel, parcel2, n2);
                break;
            }
        }
        return b;
    }
}
