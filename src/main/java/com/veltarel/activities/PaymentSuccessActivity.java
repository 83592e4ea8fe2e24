/*
 * Shows the details of a completed payment. The order id from the intent's "ORDERID" extra is
 * handed to PaymentClient. Its success callback passes the result to showPayment, which fills five
 * text views. The close button finishes the activity.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.model.SuccessPayment;
import com.veltarel.neo.R;
import com.veltarel.payment.PaymentCallback;
import com.veltarel.payment.PaymentClient;

public class PaymentSuccessActivity extends AppCompatActivity
{   TextView orderIdText,paymentModeText,bankNameText,amountText,txnIdText;
     PaymentClient paymentClient;
     Bundle extras;
     @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymen_success);
         // The extras must carry ORDERID, since it is passed to PaymentClient below.
         extras = getIntent().getExtras();
         ((Button)findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 finish();
             }
         });
         orderIdText = (TextView)findViewById(R.id.txt_order_id);
        paymentModeText = (TextView)findViewById(R.id.txt_payment_mode);bankNameText = (TextView)findViewById(R.id.txt_bank_name);
        txnIdText = (TextView)findViewById(R.id.txt_txnId);
        amountText = (TextView)findViewById(R.id.txt_amount_paid);
   paymentClient = new PaymentClient();
   // The text views are looked up first because the callback writes straight into them through
   // showPayment.
   paymentClient.start(PaymentSuccessActivity.this, extras.getString("ORDERID"), new PaymentCallback() {
       @Override
       public void onPaymentSuccess(SuccessPayment paymentDetails) {
           showPayment(paymentDetails);
       }
   });
    }
    /**
     * Every field is read from the gateway response body, so that response and its body must be
     * present.
     */
    public void showPayment(SuccessPayment payment){
     orderIdText.setText(payment.getPg_response().getBody().getOrderId());
    paymentModeText.setText(payment.getPg_response().getBody().getPaymentMode());
    bankNameText.setText(payment.getPg_response().getBody().getBankName());
    amountText.setText(payment.getPg_response().getBody().getTxnAmount());
    txnIdText.setText(payment.getPg_response().getBody().getTxnId());
    }
    }
