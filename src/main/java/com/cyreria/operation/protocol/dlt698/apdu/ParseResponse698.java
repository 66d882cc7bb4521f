/*
 * Checks a response APDU against its request and splits it into Parse698 results. Byte 0 without
 * its high bit picks the service and byte 1 picks the sub-type; each branch hands slices of the
 * array to ParseOAD, ParseRCD, ParseOMD, ParseConnectResponse or ParseTransResult. Callers read
 * error first and then results, which stays empty when a check fails. A second constructor parses
 * a response with no request to compare against and also handles service 0x09.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ParseResponse698 {

    public FieldDlt698 request;
    public FieldDlt698 response;


    /**
     * Holds 0 after a parse that passed the checks, and -1, -2 or -3 for a mismatched type,
     * sub-type or piid. Positive values are the DAR in byte 7 of a get sub-type 0x05 response whose
     * byte-6 choice is neither 1 nor 2.
     */
    public int error;  //阐述错误类型

    /**
     * One entry per parsed result, in the order the results appear in the APDU.
     */
    public ArrayList<Parse698> results;

    /**
     * The checks run in order and stop at the first mismatch, leaving results empty.
     */
    public ParseResponse698(FieldDlt698 request, FieldDlt698 response) {
        this.request = request;
        this.response = response;
        results = new ArrayList<Parse698>();

        // The response type must be the request type with bit 7 set: request 0x05 gives 0x05 |
        // 0x80 = 0x85, and response byte 0x85 & 0xff is also 133, so they match.
        if ((0x80 | request.apdu[0]) != (response.apdu[0] & 0xff)) {
            error = -1;
            return;
        }

        // The sub-type in byte 1 must be echoed unchanged.
        if (this.request.apdu[1] != this.response.apdu[1]) {
            error = -2;
            return;
        }

        // The piid in byte 2 is compared only for request types above 3.
        if (this.request.apdu[0] > 3) {
            if (this.request.apdu[2] != this.response.apdu[2]) {
                error = -3;
                return;
            }
        }

        error = 0;
        // Masking with 0x7f drops the response bit, so 0x85 dispatches as 0x05.
        switch (response.apdu[0] & 0x7f) {
            case 0x02:
                results.add(new ParseConnectResponse(response.apdu));
                break;
            case 0x05:
                // For get responses, the sub-type in byte 1 decides how the body after piid is
                // laid out.
                switch (response.apdu[1]) {
                    case 0x01:
                        // A single OAD result begins right after type, sub-type and piid, at byte
                        // 3.
                        results.add(new ParseOAD(Arrays.copyOfRange(response.apdu, 3, response.apdu.length)));
                        break;
                    case 0x02:
                        // Byte 3 holds the result count, and the results start at byte 4.
                        byte len = response.apdu[3];

                        byte[] omds = response.apdu;
                        int index = 4;
                        for (int i = 0; i < len; ++i) {
                            omds = Arrays.copyOfRange(omds, index, omds.length);

                            ParseOAD om = new ParseOAD(omds);
                            results.add(om);

                            // omds is re-sliced on each pass, so index is relative to the current
                            // slice. After the first cut at 4, each later cut skips only the
                            // previous entry's length, for example 6 bytes for an error entry.
                            index = om.length;
                        }
                        break;
                    case 0x03:
                        // A single record result, which also starts at byte 3.
                        results.add(new ParseRCD(Arrays.copyOfRange(response.apdu, 3, response.apdu.length)));
                        break;
                    case 0x04:
                        // The same count-and-slice walk as sub-type 0x02, but each entry is a
                        // record result whose length covers its OAD, RCSD and values.
                        len = response.apdu[3];
                        omds = response.apdu;
                        index = 4;
                        for (int i = 0; i < len; ++i) {
                            omds = Arrays.copyOfRange(omds, index, omds.length);

                            ParseRCD rcd = new ParseRCD(omds);
                            results.add(rcd);

                            index = rcd.length;
                        }
                        break;

                    case 0x05:
                        // Shows a short toast with the sub-type number whenever this sub-type is
                        // parsed.
                        ToastUtils.showShort("[" + response.apdu[1] + "] GetResponseNext");
                        len = response.apdu[3];
                        int lenOAd;
                        // Byte 3 chooses between two branches, but both parse bytes 6 onward in
                        // the same way.
                        if (len == 0) {
                            //后续帧
                            int dar = response.apdu[6] & 0xff;
                            if (dar == 1) {
                                lenOAd = response.apdu[7] & 0xff;
                                if (lenOAd == 1) {
                                    // With a count of 1 the whole remainder from byte 8 is passed
                                    // on; a count of 0 adds nothing.
                                    results.add(new ParseOAD(Arrays.copyOfRange(response.apdu, 8, response.apdu.length)));
                                } else if (lenOAd > 1) {
                                    omds = response.apdu;
                                    index = 8;
                                    // Several entries use the same relative slicing as sub-type
                                    // 0x02, starting from byte 8.
                                    for (int i = 0; i < lenOAd; ++i) {
                                        omds = Arrays.copyOfRange(omds, index, omds.length);

                                        ParseOAD parseOAD = new ParseOAD(omds);
                                        results.add(parseOAD);

                                        index = parseOAD.length;
                                    }
                                }
                            } else if (dar == 2) {

                            } else {
                                // Choice 0: the DAR follows in byte 7.
                                error = response.apdu[7] & 0xff;
                            }
                        } else {
                            //首帧
                            int dar = response.apdu[6] & 0xff;
                            if (dar == 1) {
                                //原错误上传并接收正确
                                lenOAd = response.apdu[7] & 0xff;
                                // Parsed in the same way as the branch for a zero byte 3.
                                if (lenOAd == 1) {
                                    results.add(new ParseOAD(Arrays.copyOfRange(response.apdu, 8, response.apdu.length)));
                                } else if (lenOAd > 1) {
                                    omds = response.apdu;
                                    index = 8;
                                    for (int i = 0; i < lenOAd; ++i) {
                                        omds = Arrays.copyOfRange(omds, index, omds.length);

                                        ParseOAD parseOAD = new ParseOAD(omds);
                                        results.add(parseOAD);

                                        index = parseOAD.length;
                                    }
                                }

                            } else if (dar == 2) {
                                //原错误上传但接收校验错误
                            } else {
                                error = response.apdu[7] & 0xff;
                            }
                        }
                        break;

                    default:
                        break;
                }
                break;
            case 0x06:
                Parse698 om = new Parse698();
                // Service 0x06 yields a bare Parse698 whose dar comes from byte 7; its length
                // stays 0.
                om.dar = response.apdu[7];
                results.add(om);
                break;
            case 0x07:
                // Action responses handle only sub-types 0x01 and 0x02; other sub-types add no
                // result.
                switch (response.apdu[1]) {
                    case 0x01:
                        // The action result starts at byte 3, and each ParseOMD entry is 6 bytes
                        // long.
                        results.add(new ParseOMD(Arrays.copyOfRange(response.apdu, 3, response.apdu.length)));
                        break;
                    case 0x02:
                        // Several action results: the count is at byte 3, followed by fixed 6-byte
                        // entries, so the slice advances by 6 on each pass.
                        byte len = response.apdu[3];

                        byte[] omds = response.apdu;
                        int index = 4;
                        for (int i = 0; i < len; ++i) {
                            omds = Arrays.copyOfRange(omds, index, omds.length);

                            ParseOMD om1 = new ParseOMD(omds);
                            results.add(om1);

                            index = om1.length;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }


    /**
     * No type, sub-type or piid check runs here, so error stays 0 unless a get sub-type 0x05 code
     * sets it. The branches match the constructor above.
     */
    public ParseResponse698(FieldDlt698 response) {
        this.response = response;
        results = new ArrayList<Parse698>();

        error = 0;
        switch (response.apdu[0] & 0x7f) {
            case 0x02:   //建立应用连接响应
                results.add(new ParseConnectResponse(response.apdu));
                break;
            case 0x05:   //Get响应
                switch (response.apdu[1]) {
                    case 0x01:
                        results.add(new ParseOAD(Arrays.copyOfRange(response.apdu, 3, response.apdu.length)));
                        break;
                    case 0x02:
                        byte len = response.apdu[3];

                        byte[] omds = response.apdu;
                        int index = 4;
                        for (int i = 0; i < len; ++i) {
                            omds = Arrays.copyOfRange(omds, index, omds.length);

                            ParseOAD om = new ParseOAD(omds);
                            results.add(om);

                            index = om.length;
                        }
                        break;
                    case 0x03:
                        results.add(new ParseRCD(Arrays.copyOfRange(response.apdu, 3, response.apdu.length)));
                        break;
                    case 0x04:
                        len = response.apdu[3];
                        omds = response.apdu;
                        index = 4;
                        for (int i = 0; i < len; ++i) {
                            omds = Arrays.copyOfRange(omds, index, omds.length);

                            ParseRCD rcd = new ParseRCD(omds);
                            results.add(rcd);

                            index = rcd.length;
                        }
                        break;

                    case 0x05:
                        ToastUtils.showShort("[" + response.apdu[1] + "] GetResponseNext");
                        len = response.apdu[3];
                        int lenOAd;
                        if (len == 0) {
                            //后续帧
                            int dar = response.apdu[6] & 0xff;
                            if (dar == 1) {
                                lenOAd = response.apdu[7] & 0xff;
                                if (lenOAd == 1) {
                                    results.add(new ParseOAD(Arrays.copyOfRange(response.apdu, 8, response.apdu.length)));
                                } else if (lenOAd > 1) {
                                    omds = response.apdu;
                                    index = 8;
                                    for (int i = 0; i < lenOAd; ++i) {
                                        omds = Arrays.copyOfRange(omds, index, omds.length);

                                        ParseOAD parseOAD = new ParseOAD(omds);
                                        results.add(parseOAD);

                                        index = parseOAD.length;
                                    }
                                }
                            } else if (dar == 2) {

                            } else {
                                error = response.apdu[7] & 0xff;
                            }
                        } else {
                            //首帧
                            int dar = response.apdu[6] & 0xff;
                            if (dar == 1) {
                                //原错误上传并接收正确
                                lenOAd = response.apdu[7] & 0xff;
                                if (lenOAd == 1) {
                                    results.add(new ParseOAD(Arrays.copyOfRange(response.apdu, 8, response.apdu.length)));
                                } else if (lenOAd > 1) {
                                    omds = response.apdu;
                                    index = 8;
                                    for (int i = 0; i < lenOAd; ++i) {
                                        omds = Arrays.copyOfRange(omds, index, omds.length);

                                        ParseOAD parseOAD = new ParseOAD(omds);
                                        results.add(parseOAD);

                                        index = parseOAD.length;
                                    }
                                }

                            } else if (dar == 2) {
                                //原错误上传但接收校验错误
                            } else {
                                error = response.apdu[7] & 0xff;
                            }
                        }
                        break;

                    default:
                        break;
                }
                break;
            case 0x06:
                Parse698 om = new Parse698();
                om.dar = response.apdu[7];
                results.add(om);
                break;
            case 0x07:   //Action响应
                switch (response.apdu[1]) {
                    case 0x01:
                        results.add(new ParseOMD(Arrays.copyOfRange(response.apdu, 3, response.apdu.length)));
                        break;
                    case 0x02:
                        byte len = response.apdu[3];

                        byte[] omds = response.apdu;
                        int index = 4;
                        for (int i = 0; i < len; ++i) {
                            omds = Arrays.copyOfRange(omds, index, omds.length);

                            ParseOMD om1 = new ParseOMD(omds);
                            results.add(om1);

                            index = om1.length;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 0x09:   //透明转发
                // Service 0x09 results start at byte 3 and are parsed as one ParseTransResult.
                results.add(new ParseTransResult(Arrays.copyOfRange(response.apdu, 3, response.apdu.length)));
                break;
            default:
                break;
        }
    }
}
