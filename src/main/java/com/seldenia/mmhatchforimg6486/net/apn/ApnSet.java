/*
 * Reads and changes mobile APN settings through the telephony carriers content provider.
 * setCmwapAPN looks for a cmwap row matching the SIM's MCC, MNC and operator numeric, inserts one
 * if none exists, and makes it the preferred APN. The check methods compare the preferred APN read
 * by getDefaultAPN with fixed apn, proxy and port values. getDefaultAPN records the preferred
 * row's id in phoneSettedApnID, which the checks copy into m_oldApnId on a mismatch.
 * setWapProxyPort turns the network type and these checks into Config.ISCMWAP.
 */
package com.seldenia.mmhatchforimg6486.net.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.seldenia.mmhatchforimg6486.config.Config;

public class ApnSet {
	 private static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
	 private static final Uri PREFERRED_APN_URI=Uri.parse("content://telephony/carriers/preferapn");
	 /**
	  * Id returned by addNewApn for the row InsertAPN adds. It is 0 before any insert and -1 if
	  * the insert failed.
	  */
	 private int newApnId=0;
	 private int m_oldApnId=-1;
	 /**
	  * Recorded by setCmwapAPN just before it switches APN. It is -1 when there was no active
	  * network.
	  */
	 private int m_oldNetWorkType=-1;
	  
	 /**
	  * Starts at -1. setCmwapAPN overwrites it with the checkAPN result, and getDefaultAPN
	  * overwrites it with the preferred row's id.
	  */
	 private int phoneSettedApnID=-1;
	 private Context context;
	 /**
	  * Created on the first getApnSet call. Later calls return that instance and ignore their
	  * Context argument.
	  */
	 private static ApnSet apnSet = null;
	 
	  private ApnSet(Context context) {
		this.context = context;
	}
	  
	public static ApnSet getApnSet(Context context) {
		if (apnSet==null) {
			apnSet = new ApnSet(context);
		}
		return apnSet;
	}
	 
	   //CMWAP的APN
		public void setCmwapAPN(){	 
			try { 
				// Does nothing when the device is already on mobile data with the cmwap/80
				// preferred APN. On Wi-Fi or with no network, isCmwap is false, so the switch is
				// attempted.
				if (!isCmwap())
				{ 
					  
					m_oldNetWorkType = getNetWorkType();
					
					phoneSettedApnID = checkAPN();

					if (phoneSettedApnID != -1)
					{
						// An existing matching row is reused. Otherwise a new row is inserted, and
						// newApnId may be -1 if that insert failed.
						SetDefaultAPN(phoneSettedApnID);
					}
					else
					{
						InsertAPN();
						SetDefaultAPN(newApnId);
					}
					// Blocks the calling thread for 6000 ms after the switch. Any exception in
					// this block, including an interruption, is only printed.
					Thread.sleep(6000);
				}
				
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns the id of the first APN row whose apn, mcc, mnc and numeric equal these values,
		 * or -1. For example, a SIM operator "46000" gives mcc "460", mnc "00" and numeric
		 * "46000". The name is set but isApnExisted does not compare it.
		 */
		public  int checkAPN() 
		{
		   			ApnNode node=new ApnNode();
		   			node.setName("\ufffd\u0439\ufffd\ufffd\u01b6\ufffdCMWAP\ufffd\ufffd\ufffd\ufffd");
		   			node.setApn("cmwap");
		   			node.setMcc(getMCC());
		   			node.setMnc(getMNC());
		   			node.setNumeric(getSimOperator());
		   			return isApnExisted(node); 
		 }
		 public void InsertAPN() 
		 {
		   			ApnNode node=new ApnNode();
		   			node.setName("\ufffd\u0439\ufffd\ufffd\u01b6\ufffdCMWAP\ufffd\ufffd\ufffd\ufffd");
		   			node.setApn("cmwap");
		   			node.setProxy("10.0.0.172"); 
		   			node.setPort("80");
		   			node.setMcc(getMCC());
		   			node.setMnc(getMNC());
		   			node.setNumeric(getSimOperator());
		   			// Unlike checkAPN, the inserted row also carries a proxy and port. The result
		   			// is kept in newApnId for setCmwapAPN.
		   			newApnId = addNewApn(node);
		}	
		//根据APNnode insert APN 设置参数的最小值 需要一个名
		//一个APN地址
		public  int addNewApn(ApnNode node) 
		{
		       	// Inserts the node's fields as a new row, then queries the returned row URI to
		       	// read back its _id. A null URI from insert leaves the result at -1.
		       	Uri  newRow=null;
		       	int apnId=-1;
		        ContentResolver resolver = context.getContentResolver();
		        ContentValues values = new ContentValues();
		        values.put("name", node.getName());
		        values.put("apn", node.getApn());
		        values.put("proxy",node.getProxy());
		        values.put("port", node.getPort());
		        values.put("user", node.getUser());
		        values.put("password", node.getPassword());
		        values.put("mcc", node.getMcc());
		        values.put("mnc", node.getMnc());
		        values.put("numeric", node.getNumeric());
		        Cursor c=null;
		        try 
		        {
			                newRow= resolver.insert(APN_TABLE_URI, values);
			                if(newRow != null){
			                	c  = resolver.query(newRow, null, null, null, null);
				                int idIndex = c.getColumnIndex("_id");
				                c.moveToFirst();
				                // The id is read with getShort and widened to int.
				                apnId = c.getShort(idIndex);
				                Log.d("Dana","New ID: "+apnId+": Inserting new APN succeeded!");
			                }
		        }
		        catch (SQLException e){}
		        if (c!=null)
		            c.close();
		        return (apnId);
		}
		
		private String getMCC(){
			TelephonyManager telManager =(TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
			// Takes the first three characters of the operator string. A string shorter than three
			// characters makes substring throw.
			return telManager.getSimOperator().substring(0, 3);//返回国家码
		}
		private String getMNC(){
			TelephonyManager telManager =(TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
			String mnc=telManager.getSimOperator();
			// Everything after the first three characters. For example, "46001" gives "01".
			return mnc.substring(3, mnc.length());//返回运营商码
		}
		private String getSimOperator(){
			TelephonyManager telManager =(TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
			return telManager.getSimOperator();
		}
		
		public  boolean isCmwap(){ 
			
		       // On any other network, or none, the APN is not checked.
		       if (getNetWorkType() == ConnectivityManager.TYPE_MOBILE)
		       {
		                 // Only on mobile data is the preferred APN compared. Every other network
		                 // type, or no network, returns false.
		                 return isCurrentApn();
		       } 
		       else
		       {
		                 return false;
		       }

		 }
		 
		 public  void SetDefaultAPN(int apnId){
		       	
		            // The boolean returned by setDefaultApn is ignored, and the switch to the
		            // mobile network runs either way.
		            setDefaultApn(apnId); 
		            //切换网卡到使用APN网络
		             
		            ConnectivityManager connManager =(ConnectivityManager)this.context
		                            .getSystemService(Context.CONNECTIVITY_SERVICE);
		            connManager.startUsingNetworkFeature(
		            ConnectivityManager.TYPE_MOBILE, "*");
		            
		            

		            ContentResolver cr = this.context.getContentResolver();
		            // Lists the preferred APN rows after the switch, showing a toast and a log
		            // line per row. getString(1) reads whatever the provider puts in the second
		            // column.
		            Cursor c = cr.query(PREFERRED_APN_URI, null, null, null, null);
		            if (c == null)
		                  return;
		            int rowsNum = c.getCount();
		            c.moveToFirst();
		            for (int i = 0; i < rowsNum; i++) 
		            {
		                  String apn = c.getString(1);
		                  Toast.makeText(this.context, "apn==" + apn, Toast.LENGTH_LONG).show();
		                  Log.i("info", "apn==" + apn);
		                  c.moveToNext();
		            }
		            c.close();
		 
		 }
	 
		 
		 //设置指定的APN为默认APN

		 public   boolean setDefaultApn(int id)
		 {
		        // Points the preferred APN at the given row id. The result is true whenever the
		        // follow-up query returns a cursor, even an empty one, so it does not confirm that
		        // the row exists.
		        boolean 	result = false;
		        ContentResolver resolver = this.context.getContentResolver();
		        ContentValues values = new ContentValues();
		        values.put("apn_id", id);
		        try 
		        {
		              resolver.update(PREFERRED_APN_URI, values, null, null); 
		              Cursor c = resolver.query(PREFERRED_APN_URI, new String[] { 
		                            "name", "apn" }, "_id=" + id, null, null);
		              if (c != null) 
		              {
		                    result = true;
		                    c.close();
		              }
		        } 
		        catch (SQLException e) 
		        {
		        }
		        return result;
		 }
		 
		private ConnectivityManager getConnectManager()
		{
			return ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		}
		 
		  public int getNetWorkType() 
		  {
		                // Returns a ConnectivityManager type constant for the active network, or
		                // -1 when there is no manager or no active network.
		                int netType=-1;
		                if(getConnectManager() != null){
		                	 NetworkInfo info = getConnectManager().getActiveNetworkInfo();
			                if (null != info) 
			                {
			                      netType = info.getType();
			                }
		                }
		                
		                // ConnectivityManager.TYPE_MOBILE is cmnet or cmwap
		                return netType;
		  }
		 
		  public   boolean  isCurrentApn()
		  {
		        // Matches only apn "cmwap" and port "80". Name and proxy are set on node0 but not
		        // compared. getDefaultAPN lowercases apn, so a preferred row "CMWAP" with port
		        // "80" gives true. A null node (no cursor) returns false without touching
		        // m_oldApnId. An empty cursor yields empty strings, which count as a mismatch.
		        boolean  result=false;
		        ApnNode   node0=new ApnNode();
		        node0.setName("\ufffd\u0439\ufffd\ufffd\u01b6\ufffdCMWAP\ufffd\ufffd\ufffd\ufffd");
		        node0.setApn("cmwap");
		        node0.setProxy("10.0.0.172");
		        node0.setPort("80");
		        ApnNode     node = getDefaultAPN();
		        if( node != null)
		        {
		               if( (node.getApn()==null)||(node.getPort()==null)
		                   ||(!node0.getApn().equals(node.getApn()))||!node0.getPort().equals(node.getPort()))
		               {
		                      
		                      m_oldApnId = phoneSettedApnID;
		              
		               }
		               else
		               { 
		                      result=true;
		               }
		        }
		        return result;
		  
		 }

		  /**
		   * Same check as isCurrentApn.
		   */
		  public   boolean  isCmwapApn()
		  {
		        boolean  result=false;
		        ApnNode   node0=new ApnNode();
		        node0.setName("\ufffd\u0439\ufffd\ufffd\u01b6\ufffdCMWAP\ufffd\ufffd\ufffd\ufffd");
		        node0.setApn("cmwap");
		        node0.setProxy("10.0.0.172");
		        node0.setPort("80");
		        ApnNode     node = getDefaultAPN();
		        if( node != null)
		        {
		               if( (node.getApn()==null)||(node.getPort()==null)
		                   ||(!node0.getApn().equals(node.getApn()))||!node0.getPort().equals(node.getPort()))
		               {
		                      
		                      m_oldApnId = phoneSettedApnID;
		              
		               }
		               else
		               { 
		                      result=true;
		               }
		        }
		        return result;
		  
		 }
		  
		  
		  public   boolean  isUniwapApn()
		  {
		        // Same comparison as isCurrentApn, but against apn "uniwap" and port "80".
		        boolean  result=false;
		        ApnNode   node0=new ApnNode(); 
		        node0.setApn("uniwap");
		        node0.setProxy("10.0.0.172");
		        node0.setPort("80");
		        ApnNode     node = getDefaultAPN();
		        if( node != null)
		        {
		               if( (node.getApn()==null)||(node.getPort()==null)
		                   ||(!node0.getApn().equals(node.getApn()))||!node0.getPort().equals(node.getPort()))
		               {
		                      
		                      m_oldApnId = phoneSettedApnID;
		              
		               }
		               else
		               { 
		                      result=true;
		               }
		        }
		        return result;
		  
		 } 
		  
		 public boolean isCtwapApn()
		 {
		     boolean  result=true;
		        ApnNode   node0=new ApnNode();
		        node0.setApn("ctwap");
		        node0.setProxy("10.0.0.200");
		        node0.setPort("80");
		        ApnNode     node = getDefaultAPN();
		        if( node != null)
		        {
		                     if( (node.getProxy()==null)||(node.getPort()==null)
		                        ||(!node0.getProxy().equals(node.getProxy()))||!node0.getPort().equals(node.getPort()))
		                     { 
		                            m_oldApnId = phoneSettedApnID;
		                            result=false;
		                    }
		                   
		        }
		        return result;
		 }
		 public   void   setWapProxyPort()
		 {
			 // On mobile data, ISCMWAP is set true for a cmwap or uniwap preferred APN and left
			 // unchanged otherwise. On Wi-Fi it is set false, and other network types leave it
			 // unchanged. isCtwapApn is not consulted, and any exception is swallowed.
			 try{
			   	    int   netWorkType=getNetWorkType();
			   	  if (netWorkType==ConnectivityManager.TYPE_MOBILE)//移动网络，判断是否为wap接入点
		          {
						if(isCmwapApn())
						{
							Config.ISCMWAP=true;
						}
						else if(isUniwapApn())
						{
							Config.ISCMWAP=true;
						}
						
	              }
			  	  else if(netWorkType==ConnectivityManager.TYPE_WIFI)
					{
					  Config.ISCMWAP=false;
					}
			 }catch(Exception e){
			 }
		 }
		  	  
		 //查询默认apn
		  public ApnNode getDefaultAPN()
		  {
		        	String id = "";
		        	String name ="";
		            String apn = "";
		            String proxy= "";
		            String port= "";
		            String mcc= "";
		            String mnc = "";
		            String numeric= ""; 
			        // Returns null only when the query gives no cursor.
			        Cursor cursor=context.getContentResolver().query(PREFERRED_APN_URI,null,null,null,null);
			        ApnNode node =new ApnNode();
			        if(cursor == null){
			            node =null;
			        }else{
			        // If several rows come back, the last one's values win. An empty cursor leaves
			        // every field as "" and phoneSettedApnID unchanged.
			        while(cursor!=null && cursor.moveToNext()){
			           id = cursor.getString(cursor.getColumnIndex("_id")); 
			           name = cursor.getString(cursor.getColumnIndex("name")); 
			           // A null apn column makes toLowerCase throw.
			           apn = cursor.getString(cursor.getColumnIndex("apn")).toLowerCase(); 
			           proxy  = cursor.getString(cursor.getColumnIndex("proxy")); 
			           port = cursor.getString(cursor.getColumnIndex("port")); 
			           mcc = cursor.getString(cursor.getColumnIndex("mcc"));
					   mnc = cursor.getString(cursor.getColumnIndex("mnc")); 
					   numeric = cursor.getString(cursor.getColumnIndex("numeric"));
			           Log.d("getDefaultAPN","default Apn info:"+id + "_" + name + "_" + apn + "_" + proxy + "_" + proxy);
			                        
			        }
			        cursor.close();
			        // Side effect: remembers the preferred row's id for isCurrentApn and the
			        // similar checks.
			        if (id!=null && !id.equals("")){
			        	phoneSettedApnID = Integer.valueOf(id);
			        }
			            node.setName(name);
			            node.setApn(apn);
			            node.setProxy(proxy);
			            node.setPort(port);
			            node.setMcc(mcc);
			            node.setMnc(mnc);
			            node.setNumeric(numeric);
		        }
		        return node; 
		  }
		  
		       
		  
		  public int isApnExisted(ApnNode node) 
		  { 
			       // The id is held as a short, read with getShort.
			       short apnId=-1;
			       String name="";
				   String apn="";
				   String type="";
				   String proxy="";
				   String current="";
				   String mcc="";
				   String mnc="";
				   String numeric="";
		        // Logs each row scanned; the id of the first row that matches the node, -1 when none does.
		        Cursor cursor=context.getContentResolver().query(APN_TABLE_URI, null, null, null, null);
		        while(cursor !=null&&cursor.moveToNext()){
		            apnId=cursor.getShort(cursor.getColumnIndex("_id"));
		           	name=cursor.getString(cursor.getColumnIndex("name"));
					apn=cursor.getString(cursor.getColumnIndex("apn"));
					type=cursor.getString(cursor.getColumnIndex("type"));
					proxy=cursor.getString(cursor.getColumnIndex("proxy"));
					current=cursor.getString(cursor.getColumnIndex("current"));
					mcc=cursor.getString(cursor.getColumnIndex("mcc"));
					mnc=cursor.getString(cursor.getColumnIndex("mnc"));
					numeric=cursor.getString(cursor.getColumnIndex("numeric"));
			        Log.i("jcc", "APN:" +
			        		"_ID:" + apnId + 
			        		" name:" + name + 
			        		" apn:"+ apn+ 
			        		" type:"+type+ 
			        		" current:"+current+ 
			        		" proxy:"+proxy+ 
			        		" mcc:"+mcc+ 
			        		"  mnc:"+mnc);
			        
		        	Log.e("isApnExisted","info:"+apnId+"_"+name+"_"+apn+"_"+type+"_"+current+"_"+proxy);
		            // Fields are compared in the order apn, mcc, mnc, numeric, all
		            // case-sensitively and by calling equals on the node's values, so those four
		            // must be non-null. The first fully matching row wins, and its cursor is
		            // closed before returning.
		            if(node.getApn().equals(apn))
		            {
		               if(node.getMcc().equals(mcc))
		               { 
		                  if(node.getMnc().equals(mnc))
		                  {
		                   	 if(node.getNumeric().equals(numeric))
			                  { 
			                     if( type!=null 
			                       &&(!"default".equals(type) 
			                       && "".equals( type)))  
			                       { 
			                       }
			                     cursor.close();
			                     return apnId;
			                }
		                  }
		               }
		           }
		       }
		        if (cursor!=null)
		            cursor.close();
		         return -1;
		        
		}	  
}
