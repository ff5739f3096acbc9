/*
 * Shows a list of strings in a styled dialog and reports the tapped row back through a Handler.
 * The inner adapter reads the list field directly, so the rows come from the list given to the
 * constructor. When a row is tapped, the listener set in onCreate puts the row index into a
 * Message with what ON_ITEM_CLICKED and the index under key RESULT, then closes the dialog. Only
 * the constructor that takes a Handler and a list sets both; the other two store a message string
 * instead.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;

import java.util.ArrayList;

/**
 * describe:定义一个Listview在Dialog中
 */
public class CusSimpleListDialog extends Dialog
{
	/**
	 * Value placed in Message.what so the receiving Handler can tell this result apart from
	 * others; the row index travels in the data Bundle under RESULT.
	 */
	public static final int ON_ITEM_CLICKED = 2000;
	public static final String RESULT = "CusListDialog.onItemClicked.result";

	private Context context;
	private Handler handler;
	private ArrayList<String> list;
	private String msg;
	private ListDialogAdapter adapter;

	public CusSimpleListDialog(Context context, Handler handler,
			ArrayList<String> list)
	{
		super(context, R.style.CusListDialog);
		this.context = context;
		this.handler = handler;
		this.list = list;
	}

	public CusSimpleListDialog(Context context, String msg)
	{
		super(context);
		this.context = context;
		this.msg = msg;
	}

	protected CusSimpleListDialog(Context context, String msg,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		this.context = context;
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listdialog);
		ListView listView = (ListView) findViewById(R.id.listdialog);
		adapter=new ListDialogAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// With no handler the tap does nothing and the dialog stays open, because dismiss
				// is only reached after a message is sent.
				if (handler != null)
				{
					Bundle bundle = new Bundle();
					// Position is the zero-based row, so tapping the third string sends 2.
					bundle.putInt(RESULT, position);
					Message message = new Message();
					message.what = ON_ITEM_CLICKED;
					message.setData(bundle);
					handler.sendMessage(message);
					dismiss();
				}

			}
		});

	}
	
	
	/**
	 * Inner, non-static class so it can read the dialog's list and context fields directly.
	 */
	class ListDialogAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row id is just its position, which matches the index sent in the Message.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row view when ListView passes one and inflates listdialog_item
			// only when it does not; the text is set on every call, so a reused row never keeps
			// the string of the row it showed before.
			View view=convertView;
			if(view==null){
				view=LayoutInflater.from(context).inflate(R.layout.listdialog_item, null);
			}
			
			TextView text=(TextView) view.findViewById(R.id.listdialog_text);
			text.setText(list.get(position));
			return view;
		}
		
	}
}
