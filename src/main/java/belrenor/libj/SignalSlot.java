/*
 * Provides a signal-slot mechanism built on reflection. A Signal records its parameter types, and
 * connect(receiver, name) builds a Slot that looks up a public method with that name and exactly
 * those types. emit passes its arguments first to chained signals and then to each slot, which
 * invokes its method. Invocation failures print a stack trace and a listing of expected against
 * received argument types, and yield null instead of propagating.
 */
package belrenor.libj;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class SignalSlot
{
	// Signal-slot connection
	public static final class Slot
	{
		private final Object mReceiver;               // receiver object
		private final Method mFn;                     // member function
		private final String mFnName;
		private final Class<?>[] mArgts;             // arguments

		public Slot(Object recver, String fnName, Class<?>[] argts)
		{
			mReceiver = recver;
			mFnName = fnName;
			mArgts = argts;
			// The method is looked up once, at construction; mFn is null when no match is found.
			mFn = tryGetMethod(recver, fnName, argts);
		}

		public Object exec(Object... args)
		{
			try
			{
				// The varargs array becomes the invoke argument list; an exception thrown by the
				// target method arrives wrapped in InvocationTargetException.
				return mFn.invoke(mReceiver, args);        	// execute member function          
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
				execDiagnosis(args);
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
				execDiagnosis(args);
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
				execDiagnosis(args);
			}
			
			return null;
		}
		
		public Object getRecviver()
		{
			return mReceiver;
		}

		public String getMethodName()
		{
			return mFnName;
		}
		
		private void execDiagnosis(Object... args)
		{
			// Example: with expected types {String, Integer} and args ("a", null), it prints
			// "expected args:java.lang.String, java.lang.Integer, " and "received
			// args:java.lang.String, null, ".
			String etype = "";
			
			if (mArgts.length == 0)
			{
				etype = "void";
			}

			for (Class<?> argt : mArgts)
			{
				etype += argt.getName() + ", ";
				
			}
			System.out.println("expected args:" + etype);
			
			String rtype = "";

			if (args.length == 0)
			{
				rtype = "void";
			}
			
			for (Object arg : args) 
			{
				rtype += (arg == null ? "null" : arg.getClass().getName()) + ", ";
			}
			System.out.println("received args:" + rtype);
			
			System.out.println("fn:" + mFn.toString());
		}
		
		private static Method tryGetMethod(Object recver, String fnName, Class<?>[] argts)
		{
			Method fn = null;
			
			try
			{
				// getMethod finds only public methods, inherited ones included, whose parameter
				// types match exactly; setAccessible allows invoking a public method declared in a
				// non-public class.
				fn = recver.getClass().getMethod(fnName, argts);
			    fn.setAccessible(true);
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			
			if (fn == null)
			{
				try
				{
					// Throwing and catching here prints a stack trace that shows where the failed
					// lookup was requested.
					throw new Exception();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			return fn;
		}
	}

	public static final class Signal
	{
		private final Class<?>[] mArgts;                     	// parameter types
		private final ArrayList<Slot> mSlots; 					// the slot objects
		private final ArrayList<Signal> mSignals;              // assigned signals

		public Signal(Class<?>... argts)
		{
			mSlots = new ArrayList<Slot>();
			mSignals = new ArrayList<Signal>();

			// The types are copied element by element, so later changes to the caller's array do
			// not affect this signal.
			mArgts = new Class<?>[argts.length];
			int i = 0;
			for (Class<?> argt : argts)
			{
				mArgts[i++] = argt;
			}
		}
		
		public Class<?>[] getConstructParams()
		{
			return mArgts;
		}

		public void emit(Object... args)
		{
			// Chained signals fire before this signal's own slots. The signal count and a copy of
			// the slot list are taken at the start, so slots added during emit wait for the next emit.
			for (int i = 0, loopCount = mSignals.size(); i < loopCount; i++)
			{
				mSignals.get(i).emit(args);
			}

			ArrayList<Slot> slots = new ArrayList<Slot>(mSlots);
			for (int i = 0, loopCount = slots.size(); i < loopCount; i++)
			{
				slots.get(i).exec(args);
			}
		}

		public Object emitOnce(Object... args)
		{
			// With zero or several slots, nothing is called and the result is null; null also
			// comes back when the single slot's method returns null or fails.
			if (mSlots.size() == 1)
			{
				return mSlots.get(0).exec(args);
			}
			
			return null;
		}
		
		public void connect(Signal signal)
		{
			// Duplicates are allowed, so a signal connected twice fires twice per emit; disconnect
			// removes one occurrence.
			mSignals.add(signal);
		}

		public void disconnect(Signal signal)
		{
			mSignals.remove(signal);
		}

		public void connect(Slot slot)
		{
			mSlots.add(slot);
		}
		
		public Slot connect(Object recver, String fnName)
		{
			// The slot reuses this signal's parameter types, so the receiver's method must declare
			// exactly those types.
			Slot slot = new Slot(recver, fnName, mArgts);

			mSlots.add(slot);
			
			return slot;
		}

		public void disconnect(Slot slot)
		{
			mSlots.remove(slot);
		}
		
		public void disconnectReceiver(Object obj)
		{
			// Only the first slot whose receiver equals obj is removed; other slots with the same
			// receiver stay connected.
			for (int i = 0, loopCount = mSlots.size(); i < loopCount; i++)
			{
				Slot slot = mSlots.get(i);
				
				if (slot.getRecviver().equals(obj))
				{
					mSlots.remove(slot);
					break;
				}
			}
		}

		public void disconnectAll()
		{
			mSlots.clear();
			mSignals.clear();
		}
	}
}
