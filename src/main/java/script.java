/*
 * Drives one virtual user through sign-in, a visit to the home page and sign-off against a web
 * application over HTTP, for load testing. Each iteration of run takes the next databank record,
 * whose host, login-host, username and password fields fill the db.databank placeholders. The
 * requests form a chain: each is followed by solve, solveXPath or solveGroupAdf calls that pull
 * tokens, form actions and component ids from that response into named variables. Later requests
 * read these back through {{name,default}} placeholders, which use the text after the comma when
 * the variable is unset. beginStep and endStep group the requests into four named, timed steps.
 */
import oracle.oats.scripting.modules.adfload.api.AdfLoadService;
import oracle.oats.scripting.modules.adfload.api.AdfVariable;
import oracle.oats.scripting.modules.basic.api.IteratingVUserScript;
import oracle.oats.scripting.modules.basic.api.ScriptService;
import oracle.oats.scripting.modules.http.api.HTTPService;
import oracle.oats.scripting.modules.http.api.Header;

/**
 * Extends the iterating script base, so the runtime calls initialize once, run once per iteration
 * and finish at the end, all on the same two injected services.
 */
public class script extends IteratingVUserScript {
    @ScriptService HTTPService http;
    /**
     * Also injected; solveGroupAdf uses it to read component ids and the view state from the
     * response to the most recent request.
     */
    @ScriptService AdfLoadService adfload;

    /**
     * Runs once per virtual user before any iteration; the user agent and accept-language set here
     * go on every request the HTTP service sends after it.
     */
    public void initialize() throws Exception { 
        http.setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:10.0.6) Gecko/20100101 Firefox/10.0.6");
        http.setAcceptLanguage("en-us,en;q=0.5"); 
    }

    public void run() throws Exception {
        // Advances to the next databank record, so every db.databank placeholder in this iteration
        // refers to one record; this must come before the first request because even the host name
        // is read from the record.
        getDatabank("databank").getNextDatabankRecord();
        // Plain GET of the welcome page; its response is the one the next solve scans for the
        // _afrLoop token.
        http.get(2,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/faces/AtkHomePageWelcome",null,null,true,"UTF8","UTF8");
        // Stores the first regex group, the _afrLoop value that the page script adds to its query,
        // as afrLoop for the sign-in request of step 1. A solve reads the most recent response, so
        // it must stay directly after that GET.
        http.solve("afrLoop", "query = _addParam\\(query, \"_afrLoop\", \"(.+?)\"\\);", "", true, HTTPService.Source.Html, 0, HTTPService.EncodeOptions.None);
        // Step 1 times both the request that loads the login form and the post of the credentials.
        beginStep("[1] Sign In",0);
            // Repeats the welcome GET with the loop token; its response carries the login form
            // that the XPath solves below read. The _adf.ctrl-state value here is a fixed literal,
            // not a captured one.
            http.get(7,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/faces/AtkHomePageWelcome",http.querystring(new HTTPService.Param[]{http.param("_afrLoop","{{afrLoop,215773166766144}}"), http.param("_afrWindowMode","0"), http.param("_afrWindowId","null"), http.param("_adf.ctrl-state","41tmmeovb_1")}),null,true,"UTF8","UTF8");
            // Captures the login form's action path; the post below joins it to the login host, so
            // the action and the hidden fields all come from this one response.
            http.solveXPath("web.formaction.loginForm", ".//FORM[@name='loginForm']/@action", "/oam/server/auth_cred_submit", 0, HTTPService.EncodeOptions.None);
            // XMLDecode turns character references in the request_id attribute into plain text
            // before the value is stored.
            http.solveXPath("web.input.requestid_xmldecode", ".//INPUT[@name='request_id']/@value", "&#45;119615329022519092", 0, HTTPService.EncodeOptions.XMLDecode);
            http.solveXPath("web.input.oammt", ".//INPUT[@name='oam_mt']/@value", "null", 0, HTTPService.EncodeOptions.None);
            http.solveXPath("web.input.ovm", ".//INPUT[@name='ovm']/@value", "null", 0, HTTPService.EncodeOptions.None);
            http.solveXPath("web.input.cloud", ".//INPUT[@name='cloud']/@value", "null", 0, HTTPService.EncodeOptions.None);
            http.solveXPath("web.link.ForgotPassword", ".//A[text()='Forgot Password']/@href", "https://{{db.databank.login-host,tenant-login.pod.example}}:443/admin/faces/pages/forgotpwd.jspx?backUrl=https%3A%2F%2F{{db.databank.host,tenant-fs.pod.example}}%3A443%2FhomePage%2FadfAuthentication%3F_adf.authenticate%3Dtrue%26_afrLoop%3D215774511915090", 0, HTTPService.EncodeOptions.None);
            http.solveXPath("web.input.registrationUrl", ".//INPUT[@name='registrationUrl']/@value", "https://{{db.databank.login-host,tenant-login.pod.example}}:443/oim/faces/pages/USelf.jspx?OP_TYPE=SELF_REGISTRATION&T_ID=Self-Register%20User&E_TYPE=USELF&backUrl=https%3A%2F%2F{{db.databank.host,tenant-fs.pod.example}}%3A443%2FhomePage%2FadfAuthentication%3F_adf.authenticate%3Dtrue%26_afrLoop%3D215774511915090", 0, HTTPService.EncodeOptions.None);
            http.solveXPath("web.input.trackRegistrationUrl", ".//INPUT[@name='trackRegistrationUrl']/@value", "https://{{db.databank.login-host,tenant-login.pod.example}}:443/oim/faces/pages/USelf.jspx?E_TYPE=USELF&OP_TYPE=UNAUTH_TRACK_REQUEST&backUrl=https%3A%2F%2F{{db.databank.host,tenant-fs.pod.example}}%3A443%2FhomePage%2FadfAuthentication%3F_adf.authenticate%3Dtrue%26_afrLoop%3D215774511915090", 0, HTTPService.EncodeOptions.None);
            http.solveXPath("web.input.buttonAction", ".//INPUT[@name='buttonAction']/@value", "local", 0, HTTPService.EncodeOptions.None);
            // Sends the databank username and password with every hidden field captured above;
            // placeholders nested inside the defaults still resolve the host names when a captured
            // link is unset.
            http.post(15,"https://{{db.databank.login-host,tenant-login.pod.example}}{{web.formaction.loginForm,/oam/server/auth_cred_submit}}",null,http.postdata(new HTTPService.Param[]{http.param("userid","{{db.databank.username}}"), http.param("password","{{db.databank.password}}"), http.param("request_id","{{web.input.requestid_xmldecode,&##45;119615329022519092}}"), http.param("oam_mt","{{web.input.oammt,null}}"), http.param("ovm","{{web.input.ovm,null}}"), http.param("cloud","{{web.input.cloud,null}}"), http.param("forgotPasswordUrl","{{web.link.ForgotPassword,https://{{db.databank.login-host,tenant-login.pod.example}}:443/admin/faces/pages/forgotpwd.jspx?backUrl=https%3A%2F%2F{{db.databank.host,tenant-fs.pod.example}}%3A443%2FhomePage%2FadfAuthentication%3F_adf.authenticate%3Dtrue%26_afrLoop%3D215774511915090}}"), http.param("registrationUrl","{{web.input.registrationUrl,https://{{db.databank.login-host,tenant-login.pod.example}}:443/oim/faces/pages/USelf.jspx?OP_TYPE=SELF_REGISTRATION&T_ID=Self-Register%20User&E_TYPE=USELF&backUrl=https%3A%2F%2F{{db.databank.host,tenant-fs.pod.example}}%3A443%2FhomePage%2FadfAuthentication%3F_adf.authenticate%3Dtrue%26_afrLoop%3D215774511915090}}"), http.param("trackRegistrationUrl","{{web.input.trackRegistrationUrl,https://{{db.databank.login-host,tenant-login.pod.example}}:443/oim/faces/pages/USelf.jspx?E_TYPE=USELF&OP_TYPE=UNAUTH_TRACK_REQUEST&backUrl=https%3A%2F%2F{{db.databank.host,tenant-fs.pod.example}}%3A443%2FhomePage%2FadfAuthentication%3F_adf.authenticate%3Dtrue%26_afrLoop%3D215774511915090}}"), http.param("buttonAction","{{web.input.buttonAction,local}}"), http.param("Languages","en-us")}),null,true,"UTF8","UTF8");
            // The login response carries a new _afrLoop token, stored apart from the first as
            // afrLoop_1 because step 2 needs this later one.
            http.solve("afrLoop_1", "query = _addParam\\(query, \"_afrLoop\", \"(.+?)\"\\);", "", true, HTTPService.Source.Html, 0, HTTPService.EncodeOptions.None);
        endStep();
        beginStep("[2] Welcome",0);
            // Loads the welcome page as a signed-in user; every solve from here to the poll post
            // reads this response, which supplies the state that later requests post back.
            http.get(25,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/faces/AtkHomePageWelcome",http.querystring(new HTTPService.Param[]{http.param("_adf.no-new-window-redirect","true"), http.param("_adf.ctrl-state","41tmmeovb_5"), http.param("_afrLoop","{{afrLoop_1,215799586291044}}"), http.param("_afrWindowMode","2"), http.param("_afrWindowId","null")}),null,true,"UTF8","UTF8");
            http.solveXPath("web.framesrc.afrPushIframe", ".//IFRAME[@name='afr::PushIframe']/@src", "/homePage/afr/blank.html", 0, HTTPService.EncodeOptions.None);
            // Captures the _adf.ctrl-state value up to the first quote or ampersand; the poll post
            // below sends it as its query string.
            http.solve("_adf.ctrl-state", "_adf\\.ctrl-state=(.+?)[\"&']", "", true, HTTPService.Source.Html, 0, HTTPService.EncodeOptions.None);
            // Finds three rich components by their region nesting and attributes (a text input,
            // the Date Range choice and a poll with a 3000 ms interval) and stores the fullId of
            // each. The poll post uses them as field names and as its event source, so those ids
            // follow the page served instead of being fixed.
            adfload.solveGroupAdf(new AdfVariable[]{adfload.getAdfVariable("adf_comp_pt1r20r20ot1", "//AdfRichRegion[@fullId='pt1:r2']//AdfRichRegion[@fullId='pt1:r2:0:r2']//AdfRichInputText[@clientListeners='{focus:enablePublisherComponent}' and @simple='true' and @contentStyle='vertical-align:middle; width:100%; padding:0px; font-size:larger; color:#747670; background:none; border:none;overflow:hidden;']/@fullId", "pt1:r2:0:r2:0:ot1", -1, -1, AdfLoadService.VariableType.RICHCOMPONENT, HTTPService.EncodeOptions.None), adfload.getAdfVariable("adf_comp_pt1r20r10activ10socTime", "//AdfRichRegion[@fullId='pt1:r2']//AdfRichRegion[@fullId='pt1:r2:0:r1']//AdfRichRegion[@fullId='pt1:r2:0:r1:0:activ1']//AdfRichSelectOneChoice[@label='Date Range']/@fullId", "pt1:r2:0:r1:0:activ1:0:socTime", -1, -1, AdfLoadService.VariableType.RICHCOMPONENT, HTTPService.EncodeOptions.None), adfload.getAdfVariable("adf_comp_pt1r30p1", "//AdfRichRegion[@fullId='pt1:r3']//AdfRichPoll[@interval='3000' and @immediate='true']/@fullId", "pt1:r3:0:p1", -1, -1, AdfLoadService.VariableType.RICHCOMPONENT, HTTPService.EncodeOptions.None)});
            http.solveXPath("web.option.7Days", ".//OPTION[text()='7 Days']/@value", "DAYS7", 0, HTTPService.EncodeOptions.None);
            http.solveXPath("web.input.orgapachemyfacestrinidadfa", ".//INPUT[@name='org.apache.myfaces.trinidad.faces.FORM']/@value", "pt1:_UISform1", 0, HTTPService.EncodeOptions.None);
            // Stores the page's view state for the first partial post; the later posts send a view
            // state captured from that post's response instead.
            http.solveXPath("web.input.javaxfacesViewState", ".//INPUT[@name='javax.faces.ViewState']/@value", "!-66szmwxao", 0, HTTPService.EncodeOptions.None);
            http.solveXPath("web.input.pt1r20r20ot1", ".//INPUT[@name='pt1:r2:0:r2:0:ot1']/@value", "What's on your mind?", 0, HTTPService.EncodeOptions.None);
            // WindowID is captured here but read only in step 4, where the second sign-in passes
            // it as _afrWindowId.
            http.solve("WindowID", "AdfPage\\.PAGE\\.__handleCachedPageForNewWindow\\('(.+?)'\\);", "", true, HTTPService.Source.Html, 0, HTTPService.EncodeOptions.None);

                // The indented requests fetch the frame source, images and script the page needs,
                // as a browser would while drawing it; apart from the two posts and their solves
                // they set no variables.
                http.get(29,"https://{{db.databank.host,tenant-fs.pod.example}}{{web.framesrc.afrPushIframe,/homePage/afr/blank.html}}",null,null,true,"UTF8","ASCII");
                http.get(33,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/applcore/uishell/globalRegion/logo-oracle-light.png",null,null,true,null,"GB18030");
                // Partial post that fires the poll's event; the Adf-Rich-Message header and the
                // event, event.<id> and PROCESS fields name the poll as the source, while the
                // DELTAS and UserActivityInfo fields go out as fixed text.
                http.post(37,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/faces/AtkHomePageWelcome",http.querystring(new HTTPService.Param[]{http.param("_adf.ctrl-state","{{_adf.ctrl-state,41tmmeovb_5}}")}),http.postdata(new HTTPService.Param[]{http.param("{{adf_comp_pt1r20r20ot1,pt1:r2:0:r2:0:ot1}}","What's on your mind?"), http.param("pt1:r2:0:r2:itMsg",""), http.param("pt1:r2:0:r2:itLink",""), http.param("{{adf_comp_pt1r20r10activ10socTime,pt1:r2:0:r1:0:activ1:0:socTime}}","{{web.option.7Days,DAYS7}}"), http.param("org.apache.myfaces.trinidad.faces.FORM","{{web.input.orgapachemyfacestrinidadfa,pt1:_UISform1}}"), http.param("javax.faces.ViewState={{web.input.javaxfacesViewState,!-66szmwxao}}"), http.param("oracle.adf.view.rich.DELTAS","#{pt1:_UISPloadi1=#{source=https://tenant-scm.pod.example:443/orderOrchestration/adfAuthenticationPreload.gif?r%3D2tGfE3jdJq2vrYOK#},pt1:_UISPloadi2=#{source=https://tenant-crm.pod.example:443/crmCommon/adfAuthenticationPreload.gif?r%3D2tGfE3jdJq2vrYOK#},pt1:_UISPloadi3=#{source=https://tenant-hcm.pod.example:443/hcmCore/adfAuthenticationPreload.gif?r%3D2tGfE3jdJq2vrYOK#},pt1:_UISPloadi4=#{source=https://tenant-ic.pod.example:443/incentiveCompensation/adfAuthenticationPreload.gif?r%3D2tGfE3jdJq2vrYOK#},pt1:_UISPloadi5=#{source=https://tenant-prc.pod.example:443/procurement/adfAuthenticationPreload.gif?r%3D2tGfE3jdJq2vrYOK#},pt1:_UISPloadi6=#{source=https://tenant-prj.pod.example:443/projectsFinancials/adfAuthenticationPreload.gif?r%3D2tGfE3jdJq2vrYOK#},pt1:_UISPloadi8=#{source=https://tenant-fin.pod.example:443/receivables/adfAuthenticationPreload.gif?r%3D2tGfE3jdJq2vrYOK#}#}"), http.param("event","{{adf_comp_pt1r30p1,pt1:r3:0:p1}}"), http.param("oracle.adf.view.rich.monitoring.UserActivityInfo","<m xmlns=\"http://oracle.com/richClient/comm\"><k v=\"pr0\"><m><k v=\"cid\"><s>004w2Psn7fq1FgQ_I_8Dyf0002HL0009CL</s></k><k v=\"cst\"><s>1389947946629</s></k><k v=\"cet\"><s>1389947946629</s></k></m></k><k v=\"prm\"><m><k v=\"cst\"><s>1389947949647</s></k><k v=\"eif\"><m><k v=\"ety\"><s>poll</s></k><k v=\"cld\"><s>pt1:r3:0:p1</s></k><k v=\"cty\"><s>oracle.adf.RichPoll</s></k><k v=\"rvd\"><s>/taskList-task-flow-definition/taskListPoll</s></k></m></k></m></k></m>"), http.param("event.{{adf_comp_pt1r30p1,pt1:r3:0:p1}}","<m xmlns=\"http://oracle.com/richClient/comm\"><k v=\"suppressMessageClear\"><s>true</s></k><k v=\"type\"><s>poll</s></k></m>"), http.param("oracle.adf.view.rich.PROCESS","{{adf_comp_pt1r30p1,pt1:r3:0:p1}}")}),http.headers(new Header[]{http.header("Content-Type","application/x-www-form-urlencoded; charset=UTF-8", Header.HeaderAction.Modify), http.header("Adf-Rich-Message","true", Header.HeaderAction.Modify), http.header("Cache-Control","no-cache", Header.HeaderAction.Modify)}),true,"UTF8","UTF8");
                    // Reads the action attribute of the content element in the partial response,
                    // XML-decoded, as ADFContentAction; both later posts use it as their URL path
                    // after the host.
                    http.solve("ADFContentAction", "<content action=\"(.+?)\">", "", true, HTTPService.Source.Html, 0, HTTPService.EncodeOptions.XMLDecode);
                    // Takes the view state from the poll response as adf_input_66szmwxao, which
                    // the popup post and the sign-off post send in place of the value read from
                    // the page.
                    adfload.solveGroupAdf(new AdfVariable[]{adfload.getAdfVariable("adf_input_66szmwxao", "//INPUT[@name='javax.faces.ViewState']/@value", "!-66szmwxao", 1, 0, AdfLoadService.VariableType.INPUT, HTTPService.EncodeOptions.None)});
                http.get(41,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/flashlight.png",null,null,true,"UTF8","GB18030");
                http.get(45,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/approveaction_status_dis.png",null,null,true,"UTF8","GB18030");
                http.get(49,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/horizontal_bar_graph.png",null,null,true,"UTF8","GB18030");
                http.get(53,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/denyaction_status_dis.png",null,null,true,"UTF8","GB18030");
                http.get(57,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/edit16.png",null,null,true,"UTF8","GB18030");
                http.get(61,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/shuttle_remove_dis.png",null,null,true,"UTF8","GB18030");
                http.get(65,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/shuttle_move_dis.png",null,null,true,"UTF8","GB18030");
                http.get(73,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/refresh.png",null,null,true,"UTF8","GB18030");
                http.get(69,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/drilldown.png",null,null,true,"UTF8","GB18030");
                // The script file is fetched with the Adf-Rich-Message header, unlike the images
                // around it.
                http.get(77,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/jsLibs/home.js",null,http.headers(new Header[]{http.header("Adf-Rich-Message","true", Header.HeaderAction.Modify)}),true,"UTF8","ASCII");
                http.get(81,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/applcore/uishell/globalRegion/accessibility_ovr.png",null,null,true,"UTF8","GB18030");
                http.get(85,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/resources/images/social_ovr.png",null,null,true,"UTF8","GB18030");
                http.get(89,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/applcore/uishell/globalRegion/accessibility_ovr.png",null,null,true,"UTF8","GB18030");
                http.get(93,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/applcore/uishell/globalRegion/menuarrow_ovr.png",null,null,true,"UTF8","GB18030");
                http.get(97,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/applcore/uishell/globalRegion/menuarrow_ovr.png",null,null,true,"UTF8","GB18030");
                http.get(101,"https://{{db.databank.host,tenant-fs.pod.example}}/homePage/images/applcore/uishell/globalRegion/menuarrow_dwn.png",null,null,true,"UTF8","GB18030");
                // Posts to the captured content action to fetch the popup pt1:_UISp9, adding the
                // Adf-Ads-Page-Id header; its response holds the link that the sign-off step
                // fires.
                http.post(105,"https://{{db.databank.host,tenant-fs.pod.example}}{{ADFContentAction,/homePage/faces/AtkHomePageWelcome?_adf.ctrl-state=41tmmeovb_5}}",null,http.postdata(new HTTPService.Param[]{http.param("pt1:r3:1:tldc:keywordFilter",""), http.param("pt1:r3:1:tldc:statusFilter","1"), http.param("pt1:r2:0:r2:0:ot1","{{web.input.pt1r20r20ot1,What's on your mind?}}"), http.param("pt1:r2:0:r2:itMsg",""), http.param("pt1:r2:0:r2:itLink",""), http.param("pt1:r2:0:r1:0:activ1:0:socTime","{{web.option.7Days,DAYS7}}"), http.param("org.apache.myfaces.trinidad.faces.FORM","{{web.input.orgapachemyfacestrinidadfa,pt1:_UISform1}}"), http.param("javax.faces.ViewState={{adf_input_66szmwxao,!-66szmwxao}}"), http.param("event","pt1:_UISp9"), http.param("oracle.adf.view.rich.monitoring.UserActivityInfo","<m xmlns=\"http://oracle.com/richClient/comm\"><k v=\"pr0\"><m><k v=\"cid\"><s>004w2Ptbszs1FgQ_I_8Dyf0002HL0009UE</s></k><k v=\"cst\"><s>1389947949647</s></k><k v=\"cet\"><s>1389947953298</s></k><k v=\"rrt\"><s>1389947953244</s></k></m></k><k v=\"prm\"><m><k v=\"cst\"><s>1389947956102</s></k><k v=\"eif\"><m><k v=\"ety\"><s>fetch</s></k><k v=\"cld\"><s>pt1:_UISp9</s></k><k v=\"cty\"><s>oracle.adf.RichPopup</s></k></m></k></m></k></m>"), http.param("event.pt1:_UISp9","<m xmlns=\"http://oracle.com/richClient/comm\"><k v=\"launchId\"><s>pt1:_UIScmil1u</s></k><k v=\"suppressMessageClear\"><s>true</s></k><k v=\"type\"><s>fetch</s></k></m>"), http.param("oracle.adf.view.rich.PROCESS","pt1:_UISp9")}),http.headers(new Header[]{http.header("Content-Type","application/x-www-form-urlencoded; charset=UTF-8", Header.HeaderAction.Modify), http.header("Adf-Ads-Page-Id","1", Header.HeaderAction.Modify), http.header("Adf-Rich-Message","true", Header.HeaderAction.Modify), http.header("Cache-Control","no-cache", Header.HeaderAction.Modify)}),true,"UTF8","UTF8");
                    // Stores the fullId of the first command link marked immediate in the popup
                    // response; it becomes the event source for sign-off.
                    adfload.solveGroupAdf(new AdfVariable[]{adfload.getAdfVariable("adf_comp_pt1_UISlg1", "//AdfRichCommandLink[@immediate='true']/@fullId", "pt1:_UISlg1", -1, -1, AdfLoadService.VariableType.RICHCOMPONENT, HTTPService.EncodeOptions.None)});
        endStep();                        
        beginStep("[3] Single Sign-Off",0);
            // Sends the sign-off action as a multipart form with the given boundary; DELTAS marks
            // the popup as shown, and the event fields name the link captured at the end of step
            // 2.
            http.multipartPost(109,"https://{{db.databank.host,tenant-fs.pod.example}}{{ADFContentAction,/homePage/faces/AtkHomePageWelcome?_adf.ctrl-state=41tmmeovb_5}}",null,http.postdata(new HTTPService.Param[]{http.param("pt1:r3:1:tldc:keywordFilter",""), http.param("pt1:r3:1:tldc:statusFilter","1"), http.param("pt1:r2:0:r2:0:ot1","{{web.input.pt1r20r20ot1,What's on your mind?}}"), http.param("pt1:r2:0:r2:itMsg",""), http.param("pt1:r2:0:r2:itLink",""), http.param("pt1:r2:0:r1:0:activ1:0:socTime","{{web.option.7Days,DAYS7}}"), http.param("org.apache.myfaces.trinidad.faces.FORM","{{web.input.orgapachemyfacestrinidadfa,pt1:_UISform1}}"), http.param("javax.faces.ViewState","{{adf_input_66szmwxao,!-66szmwxao}}"), http.param("oracle.adf.view.rich.DELTAS","#{pt1:_UISp9=#{_shown=pt1:_UISp9#}#}"), http.param("event","{{adf_comp_pt1_UISlg1,pt1:_UISlg1}}"), http.param("oracle.adf.view.rich.monitoring.UserActivityInfo","<m xmlns=\"http://oracle.com/richClient/comm\"><k v=\"pr0\"><m><k v=\"cid\"><s>004w2Pu0Ylr1FgQ_I_8Dyf0002HL0009D8</s></k><k v=\"cst\"><s>1389947956102</s></k><k v=\"cet\"><s>1389947956748</s></k><k v=\"rrt\"><s>1389947956731</s></k></m></k><k v=\"prm\"><m><k v=\"cst\"><s>1389947960502</s></k><k v=\"eif\"><m><k v=\"ety\"><s>action</s></k><k v=\"cld\"><s>pt1:_UISlg1</s></k><k v=\"cty\"><s>oracle.adf.RichCommandLink</s></k></m></k></m></k></m>"), http.param("event.{{adf_comp_pt1_UISlg1,pt1:_UISlg1}}","<m xmlns=\"http://oracle.com/richClient/comm\"><k v=\"type\"><s>action</s></k></m>")}),null,"---------------------------41184676334",true,"UTF8","UTF8");
            // The sign-off response holds a RedirectForm whose action becomes the URL of both
            // following GETs, with the welcome URL on the databank host as fallback.
            http.solveXPath("web.formaction.RedirectForm", ".//FORM[@name='RedirectForm']/@action", "https://{{db.databank.host,tenant-fs.pod.example}}:443/homePage/faces/AtkHomePageWelcome", 0, HTTPService.EncodeOptions.None);
            http.get(117,"{{web.formaction.RedirectForm,https://{{db.databank.host,tenant-fs.pod.example}}/homePage/faces/AtkHomePageWelcome}}",null,http.headers(new Header[]{http.header("Cache-Control","max-age=0", Header.HeaderAction.Modify)}),true,"UTF8","UTF8");
            // A third loop token, afrLoop_2, taken from the response to the redirect GET for the
            // final sign-in request.
            http.solve("afrLoop_2", "query = _addParam\\(query, \"_afrLoop\", \"(.+?)\"\\);", "", true, HTTPService.Source.Html, 0, HTTPService.EncodeOptions.None);
        endStep();                        
        beginStep("[4] Sign In",0);
            // Requests the redirect target again with afrLoop_2 and the WindowID from step 2,
            // ending the iteration back at sign-in; nothing is solved from this response.
            http.get(121,"{{web.formaction.RedirectForm,https://{{db.databank.host,tenant-fs.pod.example}}/homePage/faces/AtkHomePageWelcome}}",http.querystring(new HTTPService.Param[]{http.param("_afrLoop","{{afrLoop_2,215828585359523}}"), http.param("_afrWindowMode","0"), http.param("_afrWindowId","{{WindowID,a1yw9a2e3}}"), http.param("_adf.ctrl-state","255lri4pt_1")}),null,true,"UTF8","UTF8");
        endStep();
    }
    
    /**
     * Runs once after the last iteration and does nothing.
     */
    public void finish() throws Exception { 
    }
}
