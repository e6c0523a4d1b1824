// Stand-in for the card terminal SDK's PosLink: packs manage commands through packManage, runs ProcessUart for comm type UART,
// and otherwise answers in process as a terminal would: it approves payments, keeps them for reports and batch close, and echoes manage commands.
package com.pax.poslink;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PosLink {

    public String appDataFolder = "";
    public PaymentRequest PaymentRequest = null;
    public PaymentResponse PaymentResponse = new PaymentResponse();
    public ManageRequest ManageRequest = null;
    public ManageResponse ManageResponse = new ManageResponse();
    public ReportRequest ReportRequest = null;
    public ReportResponse ReportResponse = new ReportResponse();
    public BatchRequest BatchRequest = null;
    public BatchResponse BatchResponse = new BatchResponse();

    // How long the customer takes to present the card or give the input (ms); CancelTrans ends the wait.
    // A run may change it while a transaction waits, as a customer would: lengthen it to watch the prompts, then shorten it.
    public static volatile long inputWait = 1500;
    // Manage commands that wait for the customer: SHOWDIALOG, DOSIGNATURE, INPUTACCOUNT, INPUTTEXT, INPUTACCOUNTWITHEMV.
    private static final List<String> INPUT_COMMANDS = Arrays.asList("A06", "A20", "A30", "A36", "A50");

    // What the terminal keeps: the approved payments of the open batch, the variables, the counters.
    private static final List<Approved> approved = new ArrayList<Approved>();
    private static final Map<String, String> variables = new HashMap<String, String>();
    private static int refNum = 0;
    private static int batchNum = 1;

    private static String currentCom = "";
    private CommSetting commSetting = new CommSetting();
    private volatile boolean running = false;
    private volatile boolean cancelled = false;
    private volatile int reportedStatus = -1;
    private volatile ProcessBase process = null;

    public PosLink(Context context, Class<?> type) {
    }

    public void SetCommSetting(CommSetting setting) {
        commSetting = setting;
        currentCom = setting.getType();
    }

    static String getCurrentCom() {
        return currentCom;
    }

    public int GetReportedStatus() {
        ProcessBase p = process;
        return p != null ? p.reportedStatusFlag : reportedStatus;
    }

    public void CancelTrans() {
        if (running) {
            cancelled = true;
            ProcessBase p = process;
            if (p != null) {
                p.cancelFlag = 1;
            }
        }
    }

    public ProcessTransResult ProcessTrans() {
        running = true;
        cancelled = false;
        try {
            return processTrans();
        } finally {
            running = false;
            process = null;
            reportedStatus = -1;
        }
    }

    private ProcessTransResult processTrans() {
        ProcessTransResult result = new ProcessTransResult();
        ArrayList<String> frames = new ArrayList<String>();
        if (PaymentRequest == null && ManageRequest != null) {
            int ret = packManage.pack(ManageRequest, frames);
            if (ret < 0) {
                result.Msg = "PACK REQUEST ERROR " + ret;
                return result;
            }
        }
        if ("UART".equals(currentCom)) {
            ProcessUart uart = new ProcessUart(commSetting.getSerialPort(), commSetting.getBaudRate());
            uart.requestsList = frames;
            String timeOut = commSetting.getTimeOut();
            if (timeOut != null && timeOut.matches("\\d+")) {
                uart.timeOut = Integer.parseInt(timeOut);
            }
            process = uart;
            try {
                result = uart.process();
            } catch (Exception e) {
                result.Msg = String.valueOf(e.getMessage());
            }
            process = null;
            if (result.Code != ProcessTransResult.ProcessTransResultCode.OK) {
                return result;
            }
        }

        if (PaymentRequest != null) {
            PaymentResponse = pay(PaymentRequest);
        } else if (ManageRequest != null) {
            ManageResponse = manage(frames.get(0).substring(1, 4), ManageRequest);
        } else if (ReportRequest != null) {
            ReportResponse = report(ReportRequest);
        } else if (BatchRequest != null) {
            BatchResponse = batch(BatchRequest);
        } else {
            result.Msg = "NO REQUEST";
            return result;
        }
        result.Code = ProcessTransResult.ProcessTransResultCode.OK;
        result.Msg = "OK";
        return result;
    }

    // true when CancelTrans ended the wait
    private boolean waitInput() {
        reportedStatus = 0; // card input
        for (long waited = 0; waited < inputWait && !cancelled; waited += 100) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        reportedStatus = -1;
        return cancelled;
    }

    /**
     * No card is read and no host is asked. Once inputWait passes without a cancel, every payment
     * of any amount or type is approved with a fixed VISA account, and its auth code comes from
     * the static counter: the third payment gets 3 × 7919 = 23757, shown as 023757.
     */
    private PaymentResponse pay(PaymentRequest request) {
        PaymentResponse response = new PaymentResponse();
        if (waitInput()) {
            response.ResultCode = "100002";
            response.ResultTxt = "ABORTED";
            return response;
        }
        synchronized (approved) {
            refNum++;
            response.ResultCode = "000000";
            response.ResultTxt = "OK";
            response.RefNum = String.valueOf(refNum);
            response.AuthCode = String.format(Locale.US, "%06d", (refNum * 7919) % 1000000);
            response.ApprovedAmount = request.Amount;
            response.RequestedAmount = request.Amount;
            response.BogusAccountNum = "************1111";
            response.CardType = "VISA";
            response.HostResponse = "APPROVED";
            response.Message = "APPROVED";
            response.Timestamp = now();
            approved.add(new Approved(request, response));
        }
        return response;
    }

    /**
     * Every command, known or not, answers 000000. Only the commands tested below get data, and
     * fixed values stand in for what the terminal would read from the customer, such as button 1
     * or a fixed masked PAN.
     */
    private ManageResponse manage(String command, ManageRequest request) {
        ManageResponse response = new ManageResponse();
        if (INPUT_COMMANDS.contains(command) && waitInput()) {
            response.ResultCode = "100002";
            response.ResultTxt = "ABORTED";
            return response;
        }
        response.ResultCode = "000000";
        response.ResultTxt = "OK";
        if ("A00".equals(command)) {
            response.SN = "0000000001";
        } else if ("A02".equals(command)) {
            String value = variables.get(request.VarName);
            response.VarValue = value == null ? "" : value;
        } else if ("A04".equals(command)) {
            variables.put(request.VarName, request.VarValue);
            response.VarValue = request.VarValue;
        } else if ("A06".equals(command)) {
            response.BottonNum = "1";
        } else if ("A08".equals(command) || "A20".equals(command)) {
            response.SigFileName = saveSignature();
        } else if ("A30".equals(command) || "A50".equals(command)) {
            response.PAN = "411111******1111";
            response.ExpiryDate = "1230";
        } else if ("A36".equals(command)) {
            response.Text = request.DefaultValue;
        }
        return response;
    }

    // A signature as the terminal sends it: points "x,y" split by '^', "0,65535" lifts the pen, '~' ends it.
    private String saveSignature() {
        File file = new File(appDataFolder, "signature.txt");
        try {
            FileWriter writer = new FileWriter(file);
            writer.write("10,40^40,10^70,40^100,10^0,65535^20,60^90,60^0,65535^~");
            writer.close();
        } catch (Exception e) {
            Log.exceptionLog(e.getMessage());
            return "";
        }
        return file.getAbsolutePath();
    }

    private ReportResponse report(ReportRequest request) {
        ReportResponse response = new ReportResponse();
        response.ResultCode = "000000";
        response.ResultTxt = "OK";
        response.BatchNum = String.valueOf(batchNum);
        synchronized (approved) {
            response.TotalRecord = String.valueOf(approved.size());
            // No payment is ever declined here, so the failed report always counts zero.
            if (request.TransType == 3) { // LOCALFAILEDREPORT: the terminal declines nothing
                response.ReportType = common.slReportTrans[2];
                response.TotalRecord = "0";
            } else if (request.TransType == 2) { // LOCALDETAILREPORT: one record
                response.ReportType = common.slReportTrans[1];
                int index = request.RecordNum.matches("\\d+") ? Integer.parseInt(request.RecordNum) : 0;
                if (index < approved.size()) {
                    Approved record = approved.get(index);
                    response.RecordNumber = String.valueOf(index);
                    response.EDCType = label(common.slTrend_x, record.request.TenderType);
                    response.PaymentType = label(common.slTrans, record.request.TransType);
                    response.ClerkID = record.request.ClerkID;
                    response.ECRRefNum = record.request.ECRRefNum;
                    response.RefNum = record.response.RefNum;
                    response.AuthCode = record.response.AuthCode;
                    response.ApprovedAmount = record.response.ApprovedAmount;
                    response.BogusAccountNum = record.response.BogusAccountNum;
                    response.CardType = record.response.CardType;
                    response.Timestamp = record.response.Timestamp;
                }
            } else { // LOCALTOTALREPORT
                response.ReportType = common.slReportTrans[0];
                String[][] totals = totals();
                response.CreditCount = totals[0][1];
                response.CreditAmount = totals[1][1];
                response.DebitCount = totals[0][2];
                response.DebitAmount = totals[1][2];
                response.CHECKCount = totals[0][3];
                response.CHECKAmount = totals[1][3];
                response.EBTCount = totals[0][4];
                response.EBTAmount = totals[1][4];
                response.GiftCount = totals[0][5];
                response.GiftAmount = totals[1][5];
                response.LoyaltyCount = totals[0][6];
                response.LoyaltyAmount = totals[1][6];
                response.CashCount = totals[0][7];
                response.CashAmount = totals[1][7];
                response.TransTotal = totals[1][0];
                response.Timestamp = now();
            }
        }
        return response;
    }

    /**
     * The request is ignored here. Each batch type and EDC type closes alike: it reports the
     * credit and debit totals of all kept payments and empties them without any host. The SDK
     * leaves batch processing to the terminal.
     */
    private BatchResponse batch(BatchRequest request) {
        BatchResponse response = new BatchResponse();
        synchronized (approved) {
            String[][] totals = totals();
            response.ResultCode = "000000";
            response.ResultTxt = "OK";
            response.CreditCount = totals[0][1];
            response.CreditAmount = totals[1][1];
            response.DebitCount = totals[0][2];
            response.DebitAmount = totals[1][2];
            approved.clear();
            batchNum++;
        }
        return response;
    }

    // [0][type] counts and [1][type] amounts of the approved payments by EDC type (common.slTrend_x); [x][0] is all of them.
    private static String[][] totals() {
        int[] counts = new int[common.slTrend_x.length];
        BigDecimal[] amounts = new BigDecimal[common.slTrend_x.length];
        Arrays.fill(amounts, BigDecimal.ZERO);
        for (Approved record : approved) {
            String amount = record.response.ApprovedAmount;
            BigDecimal value = amount.matches("\\d+(\\.\\d+)?") ? new BigDecimal(amount) : BigDecimal.ZERO;
            counts[0]++;
            amounts[0] = amounts[0].add(value);
            int type = record.request.TenderType;
            if (type > 0 && type < counts.length) {
                counts[type]++;
                amounts[type] = amounts[type].add(value);
            }
        }
        String[][] totals = new String[2][counts.length];
        for (int i = 0; i < counts.length; i++) {
            totals[0][i] = String.valueOf(counts[i]);
            totals[1][i] = amounts[i].toPlainString();
        }
        return totals;
    }

    private static String label(String[] list, int index) {
        return index >= 0 && index < list.length ? list[index] : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    private static class Approved {
        final PaymentRequest request;
        final PaymentResponse response;

        Approved(PaymentRequest request, PaymentResponse response) {
            this.request = request;
            this.response = response;
        }
    }
}
