/*
 * Backs a customer list in which selected entries show a check mark. addDevize adds a customer
 * unless one with the same customer number is already held, and clear empties the list; both
 * notify the list to redraw. Each row shows the short name, truncated and followed by the agent
 * name when known, and the creation date when given.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.Customer;

import java.util.ArrayList;
import java.util.List;

public class CustomerAdapter extends BaseAdapter{
	private List<Customer> cus;
	private LayoutInflater inflater = null;
	private Context context;
	
	public CustomerAdapter(Context c){
		super();
		this.context = c;
		cus = new ArrayList<Customer>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void clear(){
		cus.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Scans the whole list; a customer whose number is null never matches as a duplicate and is
	 * always added, while a null argument is ignored but still triggers a redraw.
	 */
	public void addDevize(Customer c){
		boolean exist = false;
		if(!cus.isEmpty()){
			int size = cus.size();
			for(int i=0;i<size;i++){
				Customer cb = cus.get(i);
				if(cb.getCustomerNo()!=null&&c!=null && cb.getCustomerNo().equals(c.getCustomerNo())){
					exist = true;
				}
			}
		}
		if(!exist&&c!=null){
			cus.add(c);
		}
		
		notifyDataSetChanged();
	}
	
	public Customer getCustomer(int position){
		return cus.get(position);
	}
	
	@Override
	public int getCount() {
		return cus.size();
	}

	@Override
	public Object getItem(int position) {
		return cus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = new ViewHolder();
		
		if (convertView == null) {
			if (inflater == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			convertView = inflater.inflate(R.layout.customer_list_item, null);
			holder.connectStatusLogo = (ImageView) convertView.findViewById(R.id.connect_status_logo);
			holder.name = (TextView) convertView.findViewById(R.id.device_name);
			holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
			
			convertView.setTag(holder);
			
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		if (cus != null) {
			
			// Each row is reset to hidden before the check state is applied, so a recycled row
			// does not keep another customer's mark.
			holder.connectStatusLogo.setVisibility(View.INVISIBLE);
			
			if(cus.get(position).isCheck()){
				holder.connectStatusLogo.setVisibility(View.VISIBLE);
				holder.connectStatusLogo.setImageDrawable(convertView.getResources().getDrawable(R.drawable.choosed));
			}else{
				holder.connectStatusLogo.setVisibility(View.INVISIBLE);
			}
			
			// A null or empty short name shows main_account instead.
			if(!"".equals(cus.get(position).getCustomerShortName())&&cus.get(position).getCustomerShortName()!=null){
				String cName = cus.get(position).getCustomerShortName();
				// Names over 8 characters keep their first 8 plus an ellipsis, so ABCDEFGHIJ
				// becomes ABCDEFGH..., and with partner P the row reads ABCDEFGH... followed by
				// the agent label and P in parentheses.
				if(cName!=null&&!"".equals(cName)&&cName.length()>8){
					cName = cName.substring(0, 8)+"...";
				}
				String partnerName = cus.get(position).getPartnerName();
				if(partnerName!=null&&!"".equals(partnerName)){
					holder.name.setText(cName+"("+context.getString(R.string.agent)+":"+partnerName+")");
				}else{
					holder.name.setText(cName);
				}
				
				
			}else{
				holder.name.setText(R.string.main_account);
			}
			
			
			String createTime = cus.get(position).getCreateTime();
			
			if(createTime!=null&&!"".equals(createTime)){
				holder.createTime.setText("("+context.getString(R.string.customer_create_date)+"："+createTime+")");
			}
			
		}

		return convertView;
	}
	
	public class ViewHolder {
		private ImageView connectStatusLogo;
		private TextView name;
		private TextView createTime;
	}
	
	

}
