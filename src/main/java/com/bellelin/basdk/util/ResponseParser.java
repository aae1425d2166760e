/*
 * Hands a response body to a caller-supplied XML parser and builds per-group recipient properties
 * on an outgoing command. parseResponse passes the response's fileenc property to the parser as
 * the encoding. When the datazip property is 1, the body is first inflated into a byte array.
 * Parse and I/O errors are logged and swallowed, so when parseResponse returns the parser may have
 * handled only part of the data. setUserProps groups users by ssid and writes the groups onto the
 * command.
 */
package com.bellelin.basdk.util;

import com.bellelin.basdk.cmd.request.BaseCommand;
import com.bellelin.basdk.cmd.request.SendGroupMessage;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.data.BAUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.xmlpull.v1.XmlPullParserException;

public class ResponseParser {
    /**
     * Callback that consumes the body stream; encoding is whatever the response's fileenc property
     * holds.
     */
    public interface XmlParser {
        void parseXml(InputStream inData, String encoding) throws XmlPullParserException, IOException;
    }

    public static void parseResponse(BAResponse response, XmlParser subParser) {
        String fileEnc = response.getProp("fileenc");
        // Any datazip value other than 1 takes the uncompressed path.
        boolean isZipData = response.getPropToInt("datazip") == 1;
        if (isZipData) {
            try {
                // Inflation and parsing share one catch, so any exception from either is logged
                // rather than thrown.
                subParser.parseXml(new ByteArrayInputStream(inflate(response.getContentStream())), fileEnc);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            InputStream dataStream = response.getContentStream();
            try {
                subParser.parseXml(dataStream, fileEnc);
            } catch (XmlPullParserException e) {
                Logger.logException(e);
            } catch (IOException e) {
                Logger.logException(e);
            } finally {
                // The uncompressed path closes the content stream itself after parsing, whether or
                // not the parser failed.
                try {
                    dataStream.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Decompresses a zlib (deflate) stream fully into memory in 1024-byte steps. A read error ends
     * the loop, and whatever was decompressed so far is returned. Closing the inflater stream also
     * closes the wrapped input stream.
     */
    private static byte[] inflate(InputStream inputStream) {
        InflaterInputStream infla = new InflaterInputStream(inputStream);
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len=infla.read(buffer,0,1024))>0)
                out.write(buffer,0,len);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                infla.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] output = out.toByteArray();
        // Decodes the bytes as UTF-8 only to log them; the undecoded bytes are what the method
        // returns.
        try {
            Logger.debug("decompress zip byte length" + output.length);
            String zipString = new String(output, "utf8");
            Logger.debug("decompress zip" + zipString);
            Logger.debug("decompress zip str length " + zipString.length());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Groups recipients by ssid in first-seen order and writes an ssids list plus one numbered
     * userinfos property per group onto cmd. Example: A(ssid s1), B(s2) and C(s1) give
     * ssids=s1,s2, ssid1_userinfos=idA;nameA|idC;nameC and ssid2_userinfos=idB;nameB. A null or
     * empty list, or a null cmd, sets nothing.
     */
    public static void setUserProps(BaseCommand cmd, List<BAUser> toUsers) {
        if (toUsers != null && cmd != null) {
            if (toUsers.size() == 0) {
                return;
            } else {
                List<String> ssids = new ArrayList<String>();
                Map<String, List<BAUser>> userMap = new HashMap<String, List<BAUser>>();
                Iterator userIterator = toUsers.iterator();

                // The ssids list keeps groups in first-seen order, which the HashMap does not, and
                // later loops follow that order.
                while(userIterator.hasNext()) {
                    BAUser user = (BAUser)userIterator.next();
                    if (ssids.contains(user.getSsid())) {
                        ((List)userMap.get(user.getSsid())).add(user);
                    } else {
                        ssids.add(user.getSsid());
                        List<BAUser> users = new ArrayList<BAUser>();
                        users.add(user);
                        userMap.put(user.getSsid(), users);
                    }
                }

                StringBuilder ssidSb = new StringBuilder();
                StringBuilder[] sdNum = new StringBuilder[ssids.size()];
                StringBuilder[] sd = new StringBuilder[ssids.size()];

                for(int i = 0; i < ssids.size(); ++i) {
                    String ssid = (String)ssids.get(i);
                    ssidSb.append(ssid);
                    ssidSb.append(",");
                    sdNum[i] = new StringBuilder();
                    sdNum[i].append("ssid");
                    // Property names count from 1 in ssid order, so the first group is written
                    // under ssid1_userinfos.
                    sdNum[i].append(i + 1);
                    sdNum[i].append("_userinfos");
                    List<BAUser> users = (List)userMap.get(ssid);
                    sd[i] = new StringBuilder();
                    Iterator groupIterator = users.iterator();

                    while(groupIterator.hasNext()) {
                        BAUser user = (BAUser)groupIterator.next();
                        sd[i].append(user.getID());
                        // For a SendGroupMessage only user IDs are written; every other command
                        // gets id;name pairs. Entries are separated by '|'.
                        if (!(cmd instanceof SendGroupMessage)) {
                            sd[i].append(";");
                            sd[i].append(user.getName());
                        }

                        sd[i].append("|");
                    }

                    // Removes the trailing '|'; every group holds at least one user, so the
                    // builder is never empty here.
                    sd[i].deleteCharAt(sd[i].length() - 1);
                }

                // Removes the trailing comma; at least one ssid exists because the user list was
                // not empty.
                ssidSb.deleteCharAt(ssidSb.length() - 1);
                cmd.setProp("ssids", ssidSb.toString());

                for(int i = 0; i < sdNum.length; ++i) {
                    cmd.setProp(sdNum[i].toString(), sd[i].toString());
                }

            }
        }
    }
}
