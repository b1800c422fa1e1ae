package com.valsalia.game.childrenpuzzle.free;

import android.os.Handler;

import java.util.LinkedList;

/**
 * Runs queued tasks one after another. Around each task it sends the handler a message whose
 * arg1 is 1 when the task starts and 100 when it has ended.
 */
public class LoadResThread extends Thread
{
	private static final int TASK_START = 1;
	private static final int TASK_END = 100;

	private final Handler handler;
	private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
	private boolean bStop = false;

	public LoadResThread(String name, Handler handler)
	{
		super(name);
		this.handler = handler;
	}

	/** Tasks may be added before start(). */
	public synchronized void addTask(Runnable task)
	{
		tasks.add(task);
		notifyAll();
	}

	/** run() returns after the current task, even while it waits for work. */
	public synchronized void setStop()
	{
		bStop = true;
		notifyAll();
	}

	private synchronized Runnable nextTask() throws InterruptedException
	{
		while (!bStop && tasks.isEmpty())
		{
			wait();
		}
		return bStop ? null : tasks.removeFirst();
	}

	@Override
	public void run()
	{
		try
		{
			Runnable task;
			while ((task = nextTask()) != null)
			{
				handler.obtainMessage(0, TASK_START, 0).sendToTarget();
				task.run();
				handler.obtainMessage(0, TASK_END, 0).sendToTarget();
			}
		}
		catch (InterruptedException e)
		{
			// Interrupted while waiting: the thread ends.
		}
	}
}
