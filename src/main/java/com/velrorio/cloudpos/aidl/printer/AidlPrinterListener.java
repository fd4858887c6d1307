/*
 * Carries two callbacks across a Binder connection: an integer error code or a finish notice with
 * no arguments. Stub is the receiving side. It registers itself under the descriptor string, and
 * onTransact turns transaction codes 1 and 2 into onError and onPrintFinish. asInterface returns
 * the local object when the binder is in the same process, and otherwise wraps it in Proxy. Proxy
 * packs each call into parcels using the same codes and descriptor, so both sides must agree on
 * them.
 */
package com.velrorio.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface AidlPrinterListener extends IInterface
{
  public abstract void onError(int errorCode)
    throws RemoteException;

  public abstract void onPrintFinish()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements AidlPrinterListener
  {
    public Stub()
    {
      attachInterface(this, "com.velrorio.cloudpos.aidl.printer.AidlPrinterListener");
    }

    public static AidlPrinterListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.velrorio.cloudpos.aidl.printer.AidlPrinterListener");
      // A same-process object is returned directly, so its calls skip parceling entirely.
      if ((localInterface != null) && ((localInterface instanceof AidlPrinterListener)))
        return (AidlPrinterListener)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // Answers a remote query for the descriptor, which lets the caller check what this binder
      // implements.
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.velrorio.cloudpos.aidl.printer.AidlPrinterListener");
        return true;
      case 1:
        // Rejects a parcel whose interface token does not match the descriptor, before any
        // argument is read.
        data.enforceInterface("com.velrorio.cloudpos.aidl.printer.AidlPrinterListener");
        onError(data.readInt());
        reply.writeNoException();
        return true;
      // Code 2 falls through to the statements after the switch; every other code has already
      // returned, so only code 2 gets there.
      case 2:
      }
      data.enforceInterface("com.velrorio.cloudpos.aidl.printer.AidlPrinterListener");
      onPrintFinish();
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements AidlPrinterListener
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "com.velrorio.cloudpos.aidl.printer.AidlPrinterListener";
      }

      public void onError(int errorCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velrorio.cloudpos.aidl.printer.AidlPrinterListener");
          data.writeInt(errorCode);
          // Flags of 0 make the call synchronous, so the caller waits for the reply.
          this.mRemote.transact(1, data, reply, 0);
          // Rethrows on this side any exception the receiver wrote into the reply.
          reply.readException();
          return;
        }
        finally
        {
          // Runs even when transact throws, so both pooled parcels are always returned.
          reply.recycle();
          data.recycle();
        }
      }

      public void onPrintFinish()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velrorio.cloudpos.aidl.printer.AidlPrinterListener");
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
